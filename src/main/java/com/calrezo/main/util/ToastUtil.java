/*
 * Thin wrappers that send text to the shared ToastManager with the image toast layout.
 * showErrorToast uses the failure icon and showToast uses the plain one.
 */
package com.calrezo.main.util;

import android.content.Context;
import android.widget.Toast;

import com.calrezo.main.R;
import com.calrezo.module.information.utils.ToastManager;

public class ToastUtil {

    protected static Toast toast = null;

    public static void showErrorToast(Context context, String text) {
        infoDialog.show(context, R.mipmap.img_dialog_one_fail,
                text, null,
                R.layout.layout_img_toast);
    }

    private static long lastToastTime = 0;
    private static long previousToastTime = 0;
    private static String cachedMessage;
    /**
     * Fetched once at class load and shared by both methods.
     */
    private static ToastManager infoDialog = ToastManager.getInstance();

    public static void showToast(Context context, String text) {
        infoDialog.show(context, R.mipmap.img_dialog_one,
                text, null,
                R.layout.layout_img_toast);
    }
}
