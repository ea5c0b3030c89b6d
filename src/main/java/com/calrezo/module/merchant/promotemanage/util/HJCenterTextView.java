/*
 * A TextView that centres its text both ways; each of the three constructors calls init after the
 * super constructor.
 */
package com.calrezo.module.merchant.promotemanage.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 居中显示文字的TextView：每一行文字都水平、垂直居中（提示框、删除确认框的正文）。
 */
public class HJCenterTextView extends TextView {

    public HJCenterTextView(Context context) {
        super(context);
        init();
    }

    public HJCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HJCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Set after the super constructor, so it overrides any gravity given in XML attributes or
        // style.
        setGravity(Gravity.CENTER);
    }
}
