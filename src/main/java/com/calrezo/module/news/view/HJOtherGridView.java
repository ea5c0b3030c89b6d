package com.calrezo.module.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 频道管理中"其他频道"的网格。Measures to the height of all its rows, so it can sit under the
 * user grid inside one scrolling page.
 */
public class HJOtherGridView extends GridView {

    public HJOtherGridView(Context context) {
        super(context);
    }

    public HJOtherGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HJOtherGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
