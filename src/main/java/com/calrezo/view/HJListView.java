/*
 * A ListView measured with a near-unbounded AT_MOST height, so it takes the full height of all its
 * rows rather than scrolling them itself.
 */
package com.calrezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 测量时展开全部高度，显示所有条目
 */
public class HJListView extends ListView {

    public HJListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HJListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HJListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift keeps the size inside the MeasureSpec size bits. The incoming height spec is
        // ignored entirely.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
