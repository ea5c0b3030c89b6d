/*
 * Shows a single-wheel picker for a customer type inside a caller-supplied Dialog, whose layout
 * must hold the wheel and the two buttons. show() copies the item list and finds the preselected
 * entry. It then looks up the views, attaches listeners and fills the wheel, in that order,
 * because the last two steps use the views found first. The wheel listener keeps result in step
 * with the scrolled item, submit passes result to the callback, and cancel dismisses the dialog.
 */
package com.calrezo.module.merchant.promotemanage.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.main.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.loopview.LoopView;

public class CustomerTypeDialog {
    private final Context context;
    private Dialog dialog;

    private List<String> time;

    private OnTypeSelectedListener listener;
    private String result;
    private LoopView percent_loop;
    private TextView percent_submit;
    private TextView percent_cancel;
    /**
     * Position of the selected item; it is kept across show() calls.
     */
    private int index = 0;

    public CustomerTypeDialog(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    public void show(String selectItem, OnTypeSelectedListener listener1) {

        listener = listener1;
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);

        // items() returns a fixed-size list, so it is copied into an ArrayList that serves both
        // the wheel and the lookups by position.
        time = new ArrayList<String>(items());

        // A null selectItem always starts at the first item. A non-null one that matches no entry
        // leaves index at its earlier value, so a repeated show() reopens on the previous
        // selection.
        if (selectItem != null) {

            for (int i = 0; i < time.size(); i++) {

                if (selectItem.equals(time.get(i))) {
                    index = i;
                }
            }

        } else {
            index = 0;

        }

        initView();
        initListener();
        initLoopView();

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pw_precent_cancle:
                    dialog.dismiss();
                    break;
                case R.id.pw_precent_submit:
                    // Submit only passes result to the listener and does not dismiss, so the
                    // dialog stays open unless something else closes it.
                    listener.onTypeSelected(result);
                    break;
            }
        }
    };

    private kankan.wheel.loopview.OnItemSelectedListener wheelListener = new kankan.wheel.loopview.OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index1) {

            index = index1;
            result = time.get(index1);
        }
    };


    /**
     * 初始化控件
     */
    private void initView() {

        percent_submit = (TextView) dialog.findViewById(R.id.pw_precent_submit);

        percent_cancel = (TextView) dialog.findViewById(R.id.pw_precent_cancle);

        percent_loop = (LoopView) dialog
                .findViewById(R.id.loop_percent);
    }

    /**
     * 初始化循环列表
     */
    private void initLoopView() {

        percent_loop.setNotLoop();
        percent_loop.setFirst(false);
        percent_loop.setItems(time);
        percent_loop.setInitPosition(index);
        percent_loop.setTextSize(15);

        // Seeding result with the initial item means submitting without scrolling still reports
        // the preselected type, e.g. "新客户" when selectItem was "新客户".
        result = time.get(index);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {

        percent_loop.setListener(wheelListener);
        percent_submit.setOnClickListener(clickListener);
        percent_cancel.setOnClickListener(clickListener);

    }


    /** The wheel's items: the customer types. */
    protected List<String> items() {
        // The order here is the wheel order; a subclass can override items() to offer other
        // entries, and show() reads it on every call.
        return Arrays.asList("潜在客户", "新客户", "老客户");
    }

    public interface OnTypeSelectedListener {
        //获取选择的客户类型的接口
        void onTypeSelected(String range);
    }


}
