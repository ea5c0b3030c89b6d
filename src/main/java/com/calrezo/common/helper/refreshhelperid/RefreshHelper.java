/*
 * Contract for list helpers: bind to a pull-to-refresh layout and list, start a refresh from code,
 * and drop loaded data.
 */
package com.calrezo.common.helper.refreshhelperid;

import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.pulltorefresh.PullableListView;

/**
 * 刷新数据辅助接口
 */
public interface RefreshHelper {
	
	<R> void bindView(PullToRefreshLayout refreshLayout, PullableListView listView, IdRefreshHelperBase.RefreshCallback<R> callback);

	boolean triggerRefresh();

	void clearData();
}
