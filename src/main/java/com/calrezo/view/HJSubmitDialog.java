/*
 * Shows a title-less confirmation dialog with one text line and a single submit button that runs
 * an optional callback before closing. The view is built once in the constructor, and showDialog
 * fills in the text, stores the callback and displays the dialog.
 */
package com.calrezo.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.hjtoolslibrary.R;
import com.calrezo.tools.HJBaseDialog;

public class HJSubmitDialog extends HJBaseDialog{

    private static final String TAG = "HJReportDialog";
    /**
     * Stored from each constructor but not read elsewhere in this class.
     */
    private Context context;

    private TextView  titleView, submitView , contentOneView , contentTwoView;

    public HJSubmitDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initView();
    }

    protected HJSubmitDialog(Context context, boolean flag, DialogInterface.OnCancelListener listener) {
        super(context, flag, listener);
        this.context = context;
        initView();
    }

    public HJSubmitDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Called from every constructor, so the view lookups are never null when showDialog runs.
     */
    private void initView(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.btn_bg_white_false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_dialog_promote_succ);
        titleView = (TextView)findViewById(R.id.promote_title);
        contentOneView = (TextView)findViewById(R.id.promote_content_one);
        contentTwoView = (TextView)findViewById(R.id.promote_content_two);
        submitView = (TextView)findViewById(R.id.promote_submit);
        // The second content line stays hidden and nothing here shows it again.
        contentTwoView.setVisibility(View.GONE);

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The callback may be null, and the dialog closes either way.
                if (callback != null){
                    callback.onSubmit();
                }

                dismiss();
            }
        });
    }

    private SubmitCallback callback;

    public interface SubmitCallback{
        public void onSubmit();
    }

    /**
     * The second string becomes the submit button's label, not the hidden second line. A later
     * call replaces the previous callback.
     */
    public void showDialog(String contentOne, String contentTwo, SubmitCallback callback){
        this.callback = callback;
        contentOneView.setText(contentOne);
        submitView.setText(contentTwo);

        super.show();
    }

}
