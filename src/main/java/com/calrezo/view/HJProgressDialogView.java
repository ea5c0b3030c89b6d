/*
 * A RelativeLayout that fills itself with the layout_progrssdialogview layout as soon as it is
 * built, whichever of the four constructors is used.
 */
package com.calrezo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.example.hjtoolslibrary.R;

public class HJProgressDialogView extends RelativeLayout {

    private Context context;

    public HJProgressDialogView(Context context) {
        super(context);

        this.context = context;

        initView();
    }

    public HJProgressDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        initView();
    }

    public HJProgressDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        initView();
    }

    /**
     * Needs API 21, where the four-argument RelativeLayout constructor exists.
     */
    @TargetApi(21)
    public HJProgressDialogView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.context = context;

        initView();
    }


    /**
     * Inflates with attachToRoot true, so the layout's views become children of this view.
     */
    private void initView() {

        LayoutInflater.from(context).inflate(R.layout.layout_progrssdialogview, this, true);


    }
}
