/*
 * A dialog fragment telling the user that dialing timed out and the username or password may be
 * wrong. It is centred at 80 percent of screen width with a transparent background, and its button
 * only dismisses it.
 */
package com.calrezo.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.hjtoolslibrary.R;

public class HJPPPoeFailDialogFragment extends HJADialogFragment {
    @Override @Nullable public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_dialog_promote_fail, container, false);
        // The title feature is requested here, before the fragment attaches this view as the
        // dialog's content, after which window features can no longer be requested.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only outside touches are ignored. Unlike the dialing dialog, setCancelable is not turned
        // off, so the back key can still close it.
        getDialog().setCanceledOnTouchOutside(false);
        TextView contentText = (TextView) rootView.findViewById(R.id.promote_content_one);
        TextView submitText = (TextView) rootView.findViewById(R.id.promote_submit);
        contentText.setText("拨号超时，请检查用户名或密码是否正确");
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);//可设置dialog的位置
        WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
        p.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8); //设置dialog的宽度为当前手机屏幕的宽度*0.8
        window.setAttributes(p);
        return rootView;
    }
}
