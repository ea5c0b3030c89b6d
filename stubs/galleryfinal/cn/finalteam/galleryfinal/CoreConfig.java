// Stand-in for the gallery picker's core settings (cn.finalteam.galleryfinal.CoreConfig and its
// Builder). Only the context matters here: the picker reads the device's images through it. The
// loader, theme and options are accepted and not used, since no picker screen is shown.
package cn.finalteam.galleryfinal;

import android.content.Context;

import cn.finalteam.galleryfinal.listener.GlidePauseOnScrollListener;
import cn.finalteam.galleryfinal.loader.GlideImageLoader;

public class CoreConfig {

    private final Context context;

    private CoreConfig(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context, GlideImageLoader loader, ThemeConfig theme) {
            this.context = context;
        }

        public Builder setPauseOnScrollListener(GlidePauseOnScrollListener scrollSetting) {
            return this;
        }

        public Builder setFunctionConfig(FunctionConfig functions) {
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(context);
        }
    }
}
