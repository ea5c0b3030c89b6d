/*
 * Shows a pull-to-refresh list of FunnyAnswer items that loads lazily through an id-based refresh
 * helper. initView wires the layout, list, fail view and image loader, then binds the helper with
 * this fragment as its callback. The helper reports back through onSuccess, onReset and onError:
 * success fills the list, reset with type 1 empties it, and an error before anything is shown puts
 * up a retry view. A pull-refresh stores the time under "神回复", and load-more reads it back to
 * label the layout.
 */
package com.calrezo.module.news.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.helper.refreshhelperid.HJRefreshByIdFactory;
import com.calrezo.common.helper.refreshhelperid.IdRefreshHelperBase;
import com.calrezo.main.R;
import com.calrezo.module.news.adapter.ReplyAdapter;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.pulltorefresh.PullableListView;
import com.calrezo.service.networkservice.httpmodel.FunnyAnswer;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;

import java.util.Date;
import java.util.List;

/**
 * 神回复Fragment
 */
public class HJReplyFragment extends HJLazyLoadFragment implements IdRefreshHelperBase.RefreshCallback<List<FunnyAnswer>> {

	/**神回复rootView*/
	private View rootView;
	/**神回复外部PullToRefreshLayout*/
	private PullToRefreshLayout refreshLayout;
	/**神回复PullableListView*/
	private PullableListView replyListView;
	/**加载失败的空界面显示*/
	private HJLoadFailImageView failView;
	/**ListView适配器*/
	private ReplyAdapter adapter;
	/**异步线程加载图片用*/
	private BitmapUtils bitmapUtils;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's container attaches the returned view
		// itself.
		rootView = inflater.inflate(R.layout.fragment_reply, container, false);
		Log.i("张三", "布局神回复:onCreateView");
		initView();

		return rootView;
	}

	/**
	 * View初始化
	 */
	private void initView() {
		refreshLayout = (PullToRefreshLayout) rootView
				.findViewById(R.id.refresh_reply_view);
		// The two callbacks share one stored time: onRefresh saves the moment of the pull, and
		// onLoadMore turns the time since then into the layout's label.
		refreshLayout.setListener(new PullToRefreshLayout.RefreshListener() {

			@Override
			public void onRefresh() {
				//记录刷新时间
				AppPrefs.getInstance().setRefreshTime(new Date(), getContext(), "神回复");
			}

			@Override
			public void onLoadMore() {
				//更新刷新时间
				updateRefreshTime();
			}
		});
		replyListView = (PullableListView) rootView.findViewById(R.id.list_reply);
		// A new view starts with no adapter, so the first result attaches one to this list.
		adapter = null;
		failView = (HJLoadFailImageView) rootView.findViewById(R.id.reply_fail);
		bitmapUtils = AppUtils.getBitmapUtils(getContext());
		// Image loading through bitmapUtils is paused while the list scrolls or flings, and
		// resumes when it stops.
		replyListView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
		// The helper is dropped with the view, so each new view gets its own.
		if (refreshIdHelper == null) {
			refreshIdHelper=HJRefreshByIdFactory.create(HJRefreshByIdFactory.RefreshByIdEnum.re_reply,getActivity(),null,boxService);
		}
		// Binding runs after adapter is cleared, so the first onSuccess for this view builds a
		// fresh adapter for this list.
		refreshIdHelper.bindView(refreshLayout,replyListView,this);
	}

	@Override
	protected void loadData() {
		loadIfNeeded();
	}

	/**更新刷新时间*/
	private void updateRefreshTime() {
		// The stored time and now are formatted by AppUtils; the text "1分钟内" becomes "刚刚刷新", and
		// any other text gets "更新" appended.
		String time = AppUtils.formatRefreshTime(new Date(), AppPrefs.getInstance().getRefreshTime(
				getContext(), "神回复"));
		if (time.equals("1分钟内")) {
			refreshLayout.setRefreshTime("刚刚刷新");
		} else {
			refreshLayout.setRefreshTime(time + "更新");
		}
	}

	@Override
	public void onSuccess(List<FunnyAnswer> data, boolean bind) {
		// The first result for each view creates and attaches the adapter; later results replace its
		// list in place, so the ListView keeps the same adapter.
		if (adapter==null) {
			adapter=new ReplyAdapter(getActivity(),getContext(),data,bitmapUtils);
			replyListView.setAdapter(adapter);
		}else{
			adapter.setAnswers(data);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onReset(int type) {
		// Only type 1 is handled; any other reset type leaves the list and the fail view
		// untouched.
		if (type==1) {
			if (adapter!=null) {
				adapter.clearAnswers();
				adapter.notifyDataSetChanged();
			}
			needsLoad = true;
			// Shows the news-style empty state in place of refreshLayout, with the list already
			// emptied above.
			failView.showEmptyState(refreshLayout, failView, HJLoadFailImageView.EmptyType.newsType);
		}
	}

	@Override
	public void onError() {
		// Errors only matter while no adapter exists; once answers are on screen, a failed refresh
		// leaves them showing.
		if (adapter==null) {
			needsLoad = true;
			failView.showNetworkError(refreshLayout, failView);
			// The retry listener is set only once, so repeated errors reuse it; a tap brings the
			// content back and asks for a load again.
			if (failView.getListener() == null) {
				failView.setListener(new HJLoadFailImageView.RefreshListener() {

					@Override
					public void onRefresh() {
						failView.showContent(refreshLayout, failView);
						loadIfNeeded();
					}
				});
			}
		}
	}
}
