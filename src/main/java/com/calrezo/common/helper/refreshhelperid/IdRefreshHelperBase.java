/*
 * Base for pull-to-refresh list helpers that page by ids. bindView installs an item click listener
 * and a refresh listener. A pull-down calls loadPage with refreshMode, and a pull-up calls it with
 * loadMoreMode. Each outcome ends the layout's animation and forwards the result to the caller's
 * RefreshCallback. Data goes to onSuccess. An empty result or error code "1001"/"1002" goes to
 * onReset with the mode. Any other failure ends the animation with 1 and calls onError. Subclasses
 * supply loadPage, onItemClick3 and clearData, and keep their own data.
 */
package com.calrezo.common.helper.refreshhelperid;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.calrezo.common.AppSession;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.pulltorefresh.PullableListView;
import com.calrezo.service.HJBoxService;
import com.calrezo.service.networkservice.NetworkApi;

/**
 * 刷新数据的辅助类
 */
public abstract class IdRefreshHelperBase implements RefreshHelper {

	/**
	 * Page size that subclasses send with their requests.
	 */
	protected int pageSize = 10;

	/**
	 * Stays null until bindView, so triggerRefresh does nothing before then.
	 */
	protected PullToRefreshLayout.OnRefreshListener refreshListener = null;

	protected PullToRefreshLayout refreshLayout = null;

	protected PullableListView listView = null;

	protected Activity activity = null;

	protected final NetworkApi client = NetworkApi.getInstance();

	// 标记刷新数据
	protected final int refreshMode = 1;

	// 标记加载更多
	protected final int loadMoreMode = 2;

	protected HJBoxService boxService = null;

	protected AppSession session = AppSession.getInstance();

	// 当前可以获取的最新数据的id
	protected long cursor = 0;

	// 代表要获取的最久远数据的起始Id，格式和userTicketId相同,默认值为Long型最大
	protected long oldestId = Long.MAX_VALUE;


	public IdRefreshHelperBase(Activity activity,HJBoxService boxService) {
		this.activity = activity;
		this.boxService=boxService;
	}

	/**
	 * R is not checked. The caller receives whatever object the subclass's loadPage passes to
	 * DataCallback.onSuccess.
	 */
	@Override
	public <R> void bindView(PullToRefreshLayout refreshLayout, PullableListView listView,
			final RefreshCallback<R> callback) {
		System.out.println("刷新setView");
		this.refreshLayout = refreshLayout;
		this.listView = listView;

		
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClick3(parent, view, position, id);
			}
		});
		
		refreshListener = new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				System.out.println("test刷新onRefresh");
				loadPage(refreshMode, new DataCallback<R>() {
					@Override
					public void onSuccess(R data, boolean hasMoreData) {

						// Finishing with 0 is used for success, empty and reset cases, and 1 only
						// for other failures.
						IdRefreshHelperBase.this.refreshLayout.refreshFinish(0);

						if (callback != null) {
							callback.onSuccess(data, hasMoreData);
						}
					}

					@Override
					public void onEmpty() {
						IdRefreshHelperBase.this.refreshLayout.refreshFinish(0);
						if (callback != null) {
							callback.onReset(refreshMode);
						}

					}

					@Override
					public void onFailure(String errorCode) {
						// These two codes are treated like empty data, so the caller resets
						// instead of showing an error.
						if (errorCode.equals("1002") || errorCode.equals("1001")) {
							IdRefreshHelperBase.this.refreshLayout.refreshFinish(0);
							if (callback != null) {
								callback.onReset(refreshMode);
							}
							return;
						}
						IdRefreshHelperBase.this.refreshLayout.refreshFinish(1);
						if (callback != null) {
							callback.onError();
						}
					}

				});

			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				System.out.println("test刷新onLoadMore");

				loadPage(loadMoreMode, new DataCallback<R>() {
					@Override
					public void onSuccess(R data, boolean hasMoreData) {
						System.out.println("test刷新sucessonLoadMore");

						IdRefreshHelperBase.this.refreshLayout.loadMoreFinish(0);

						if (callback != null) {
							callback.onSuccess(data, hasMoreData);
						}
					}

					@Override
					public void onEmpty() {
						IdRefreshHelperBase.this.refreshLayout.loadMoreFinish(0);
						if (callback != null) {
							callback.onReset(loadMoreMode);
						}
					}

					@Override
					public void onFailure(String errorCode) {

						System.out.println("test刷新failedonLoadMore");

						if (errorCode.equals("1002") || errorCode.equals("1001")) {
							IdRefreshHelperBase.this.refreshLayout.loadMoreFinish(0);
							if (callback != null) {
								callback.onReset(loadMoreMode);
							}
							return;
						}
						IdRefreshHelperBase.this.refreshLayout.loadMoreFinish(1);
						if (callback != null) {
							callback.onError();
						}
					}

				});

			}
		};

		// The listener is registered only after both mode callbacks have been built.
		this.refreshLayout.setOnRefreshListener(refreshListener);
	}

	@Override
	public boolean triggerRefresh() {
		boolean isHandled = false;

		// Returns false, without touching the layout, when bindView has not run yet.
		if (refreshListener != null) {
			refreshLayout.autoRefresh();
			isHandled = true;
		}

		return isHandled;
	}

	/**
	 * Silently does nothing when no box service was given.
	 */
	protected void recordEvent(String eventId, String description) {

		if (boxService != null) {
			boxService.saveAndStartTimer(eventId, description);
		}

	}

	/**
	 * Channel from a subclass's loadPage back to this class, which then turns the result into
	 * RefreshCallback calls and finishes the layout.
	 */
	public interface DataCallback<R> {
		void onSuccess(R resp, boolean hasMoreData);

		void onFailure(String errorCode);

		void onEmpty();
	}

	/**
	 * Channel to the screen. onReset gets refreshMode or loadMoreMode to tell which gesture came
	 * back empty.
	 */
	public interface RefreshCallback<R> {
		void onSuccess(R resp, boolean hasMoreData);

		void onReset(int mode);

		void onError();
	}

	protected abstract void onItemClick3(AdapterView<?> parent, View view, int position, long id);

	protected abstract <R> void loadPage(int mode, DataCallback<R> callback);

}
