// Stand-in for the gallery picker's core settings, under the obfuscated names the app uses
// (cn.finalteam.galleryfinal.b, builder b.a). Only the context matters here: the picker reads
// the device's images through it. The loader, theme and options are accepted and not used,
// since no picker screen is shown.
package cn.finalteam.galleryfinal;

import android.content.Context;

import cn.finalteam.galleryfinal.loader.GlideImageLoader;

public class b {

    private final Context context;

    private b(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public static class a {

        private final Context context;

        public a(Context context, GlideImageLoader loader, ThemeConfig theme) {
            this.context = context;
        }

        public a a(cn.finalteam.galleryfinal.a.a scrollSetting) {
            return this;
        }

        public a a(c functions) {
            return this;
        }

        public b a() {
            return new b(context);
        }
    }
}
