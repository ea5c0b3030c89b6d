/*
 * Opens a black full-screen dialog showing the drawable currently held by a given ImageView,
 * fitted to the screen. The dialog is built anew on each show call and closes on a tap on the
 * image.
 */
package com.calrezo.module.merchant.promotemanage.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 全屏查看促销图片：显示所点图片的内容，点击任意处关闭。
 */
public class ZoomImageDialog {

    private final Context context;
    private final Activity activity;
    private Dialog dialog;

    public ZoomImageDialog(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Shows the image the given view currently draws. An empty view, or a closing activity, shows
     * nothing.
     */
    public void show(ImageView source) {
        Drawable drawable = source.getDrawable();
        // Nothing to show, or the activity is closing, in which case showing a new dialog on it is
        // avoided.
        if (drawable == null || activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_CENTER keeps the picture's aspect ratio and centres it inside the full-screen view.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The drawable's constant state gives an own copy, so the detail screen's view is not
        // changed by this one.
        Drawable.ConstantState state = drawable.getConstantState();
        // Drawables without a constant state are shared as is, so in that case both views draw the
        // same object.
        imageView.setImageDrawable(state != null ? state.newDrawable(context.getResources()) : drawable);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(imageView);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // The window background is set black and sized to fill the screen, so no part of the
        // activity shows around the image.
        window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
    }
}
