/*
 * Common contract for the paged list helpers: bind a layout and list, start a refresh, clear held
 * data.
 */
package com.calrezo.common.helper.refreshhelper;

import android.widget.ListView;

import com.calrezo.pulltorefresh.PullToRefreshLayout;

public interface RefreshHelper {
    
    public <R> void bindView(PullToRefreshLayout layout, ListView listView, AbstractRefreshHelper.PageCallback<R> callback);
    
    public boolean triggerRefresh();

    public void clearData();
}
