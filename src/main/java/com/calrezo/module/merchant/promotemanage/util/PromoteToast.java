/*
 * Shows a custom, long-duration, vertically centred toast for the promotion screens through one
 * lazily created shared instance. show() inflates one of two layouts depending on type and sets
 * the prompt text; type 1 also gets a success or failure icon. It then hands the view to a new
 * Toast and clears its own fields.
 */
package com.calrezo.module.merchant.promotemanage.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.main.R;

/**
 * 类描述：推广模块土司
 */
public class PromoteToast {

    private static PromoteToast instance = null;

    private View promoteView;
    private ImageView promoteImageView;

    /**
     * Created on the first call and reused for every later one.
     */
    public static PromoteToast getInstance() {
        if (instance == null) {
            instance = new PromoteToast();
        }
        return instance;
    }

    /**
     * 展示土司，type 为 1 时按 bool 显示成功或失败图标
     */
    public void show(Context context, String prompt, int type, boolean bool) {

        // Only type 1 reads bool. Any other type uses the second layout with a centred text view
        // and leaves its image as the layout defines it.
        if (type == 1) {
            promoteView = LayoutInflater.from(context).inflate(R.layout.layout_toast_promote_one, null);
            TextView textView= (TextView) promoteView.findViewById(R.id.tx_promote_toast_one);
            promoteImageView = (ImageView) promoteView.findViewById(R.id.img_promote_toast_one);
            if (bool) {
                promoteImageView.setImageResource(R.mipmap.img_dialog_one);
            } else {
                promoteImageView.setImageResource(R.mipmap.img_dialog_one_fail);
            }
            textView.setText(prompt);
        } else {
            promoteView = LayoutInflater.from(context).inflate(R.layout.layout_toast_promote_two, null);
            HJCenterTextView centerTextView = (HJCenterTextView) promoteView.findViewById(R.id.tx_promote_toast_two);
            promoteImageView = (ImageView) promoteView.findViewById(R.id.img_promote_toast_two);
            centerTextView.setText(prompt);

        }

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(promoteView);
        toast.show();
        // The Toast keeps the view it was given, so clearing the fields keeps the shared instance
        // from holding the inflated view after show() returns.
        promoteView = null;
        promoteImageView = null;
    }
}
