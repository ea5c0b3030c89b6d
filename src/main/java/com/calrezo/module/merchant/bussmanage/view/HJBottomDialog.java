/*
 * A dialog that sits at the bottom of the screen at full width and closes when the area outside it
 * is tapped. The caller supplies the layout through setContentLayout, which applies the window
 * settings and then the content view.
 */
package com.calrezo.module.merchant.bussmanage.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calrezo.tools.HJBaseDialog;

/**
 * 底部弹出式Dialog
 *
 */
public class HJBottomDialog extends HJBaseDialog {

    private int contentLayoutId;

    public HJBottomDialog(Context context) {
        super(context);
    }

    public HJBottomDialog(Context context, int theme) {
        super(context, theme);
    }

    protected HJBottomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /** 传入Dialog的布局Id */
    public void setContentLayout(int layoutId) {
        contentLayoutId = layoutId;
        applyWindowStyle();
    }

    private void applyWindowStyle() {
        // 把弹框控制在底部
        Window window = getWindow();
        WindowManager.LayoutParams paramsldp = window.getAttributes();
        // Anchors the window to the bottom edge and stretches it across the full screen width.
        paramsldp.gravity = Gravity.BOTTOM;
        paramsldp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(paramsldp);

        // The platform needs the feature request before setContentView adds content, so this line
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(contentLayoutId);
    }
}
