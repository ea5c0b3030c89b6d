/*
 * Two static helpers that build, show and return an AlertDialog with the same promote layout. One
 * shows a single content line and calls an optional Callback when its button is pressed. The other
 * adds a detail line and just closes. Both can't be closed by touching outside and are sized to
 * 80% of the screen width.
 */
package com.calrezo.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.hjtoolslibrary.R;

public class PromoteDialogs {

    public static AlertDialog showPromoteDialogWithCallback(Context context, String content, final Callback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_promote_succ, null);
        // The custom view is set after show because AlertDialog installs its own layout when it is
        // first created, which would replace a view set earlier.
        dialog.show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        TextView contentTextOne = (TextView) view.findViewById(R.id.promote_content_one);
        TextView contentTextTwo = (TextView) view.findViewById(R.id.promote_content_two);
        TextView submit = (TextView) view.findViewById(R.id.promote_submit);

        contentTextOne.setText(content);
        // GONE removes the second line from the layout entirely instead of leaving an empty space.
        contentTextTwo.setVisibility(View.GONE);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback is allowed. When present it runs before the dialog is dismissed.
                if(callback != null) {
                    callback.onConfirm();
                }
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        // A transparent window background lets the layout's own background and shape show.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a 1080 px wide screen gives a width of 864 px.
        lp.width = (int) (dm.widthPixels * 0.8);
        window.setAttributes(lp);
        return dialog;
    }

    public static AlertDialog showPromoteDialogWithDetail(Context context, String content, String detail) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_promote_succ, null);
        dialog.show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        TextView contentText = (TextView) view.findViewById(R.id.promote_content_one);
        TextView contentTextTwo = (TextView) view.findViewById(R.id.promote_content_two);
        TextView submit = (TextView) view.findViewById(R.id.promote_submit);

        contentText.setText(content);
        contentTextTwo.setVisibility(View.VISIBLE);
        contentTextTwo.setText(detail);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        lp.width = (int) (dm.widthPixels * 0.8);
        window.setAttributes(lp);
        return dialog;
    }

    public interface Callback {
        void onConfirm();
    }
}
