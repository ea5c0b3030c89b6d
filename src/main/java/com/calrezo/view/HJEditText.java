/*
 * An EditText that applies a maximum length through AppUtils.setMaxLength at construction. The
 * value comes from the HJEditText_maxLength XML attribute when attributes are given, and is -1
 * otherwise.
 */
package com.calrezo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.example.hjtoolslibrary.R;
import com.calrezo.tools.AppUtils;

public class HJEditText extends EditText {
    public HJEditText(Context context) {
        super(context);
        AppUtils.setMaxLength(this, -1);
    }

    public HJEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppUtils.setMaxLength(this, readMaxLength(context, attrs));
    }

    public HJEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AppUtils.setMaxLength(this, readMaxLength(context, attrs));
    }

    /**
     * Returns -1 when context or attrs is null, when the styled array is null, or when the
     * attribute is unset. recycle returns the TypedArray to the framework pool after its one read.
     */
    private int readMaxLength(Context context, AttributeSet attrs) {
        int length = -1;
        if (context != null && attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HJEditText);
            if (array != null) {
                length = array.getInteger(R.styleable.HJEditText_maxLength, -1);
                array.recycle();
            }
        }
        return length;
    }
}
