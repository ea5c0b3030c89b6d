/*
 * A plain ListView under another name. The PullToRefreshLayout finds its edges through the
 * standard getCount and canScrollVertically.
 */
package com.calrezo.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新的列表，placed inside a PullToRefreshLayout.
 */
public class PullableListView extends ListView {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
