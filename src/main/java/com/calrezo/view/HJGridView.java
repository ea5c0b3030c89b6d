/*
 * A GridView that, at measure time, replaces the parent's height limit with a very large AT_MOST
 * bound so every row is laid out, typically inside a scrolling parent.
 */
package com.calrezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class HJGridView extends GridView {
    public HJGridView(Context context) {
        super(context);
    }

    public HJGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HJGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits in the size bits a MeasureSpec keeps below its two mode
        // bits. The width spec passes through unchanged.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
