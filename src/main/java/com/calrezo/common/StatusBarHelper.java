/*
 * Sets the status-bar colour of one activity, but only after setTintEnabled(true) and only on
 * Lollipop or later; calls made before enabling, or on older systems, leave the bar unchanged and
 * are not replayed later.
 */
package com.calrezo.common;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * 状态栏着色。Colours the status bar of the activity once tinting is enabled.
 */
public class StatusBarHelper {

    private final Activity activity;
    private boolean tintEnabled;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public void setTintEnabled(boolean enabled) {
        this.tintEnabled = enabled;
    }

    public void setTintColorResource(int colorRes) {
        if (tintEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }
}
