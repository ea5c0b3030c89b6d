/*
 * Shows a list of videos with inline players, loads it through a page refresh helper, and switches
 * the activity between portrait and landscape for fullscreen play. onCreateView wires the views
 * and registers a broadcast receiver, and onActivityCreated binds the helper and may load at once.
 * Adapter callbacks record the active player, its play state, the scroll position and the
 * fullscreen item. onConfigurationChanged uses those values to resize the player and restore the
 * list. Broadcasts, losing visibility and key events pause or release playback through
 * FragmentCallback.
 */
package com.calrezo.module.news.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.helper.refreshhelper.AbstractRefreshHelper;
import com.calrezo.common.helper.refreshhelper.HJRefreshFactory;
import com.calrezo.main.R;
import com.calrezo.module.news.adapter.VideoAdapter;
import com.calrezo.module.news.view.HJNoScrollXListView;
import com.calrezo.module.news.view.HJVideoPlayView;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.service.networkservice.httpmodel.VideoDetail;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.Date;
import java.util.List;

/**
 * 视频fragment
 *
 */
public class HJVideoFragment extends HJLazyLoadFragment implements AbstractRefreshHelper.PageCallback<List<VideoDetail>> {

	/**视频列表*/
	private HJNoScrollXListView videoListView = null;
	/**适配器*/
	private VideoAdapter adapter;
	/**加载图片异步*/
	private BitmapUtils bitmapUtils = null;
	/**判断视频是否在播放*/
	private boolean isPlaying = false;
	/**接口回调对象*/
	private FragmentCallback callback = null;
	/**正在被点击全屏的播放器*/
	private HJVideoPlayView playView;
	/**外部容器*/
	private PullToRefreshLayout refreshLayout;
	/**加载失败的空界面显示*/
	private HJLoadFailImageView failView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated with no parent, so the view is not attached here; the fragment returns it for
		// its container.
		View rootView = inflater.inflate(R.layout.fragment_video, null);
		// 初始化组件
		refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_video_view);
		refreshLayout.setListener(new PullToRefreshLayout.RefreshListener() {

			@Override
			public void onRefresh() {
				//记录刷新时间
				AppPrefs.getInstance().setRefreshTime(new Date(), getContext(), "视频");
			}

			@Override
			public void onLoadMore() {
				//获取更新刷新时间
				updateRefreshTime();
			}
		});
		videoListView = (HJNoScrollXListView) rootView.findViewById(R.id.video_list);
		// The list's own pull refresh and load-more are turned off; pulls go through the outer
		// refreshLayout that the helper binds.
		videoListView.setPullRefreshEnable(false);
		videoListView.setPullLoadEnable(false);
		failView = (HJLoadFailImageView) rootView.findViewById(R.id.video_fail);
		// The list must hold focus for keyListener to receive back and volume key presses.
		videoListView.setFocusable(true);
		videoListView.setFocusableInTouchMode(true);
		videoListView.setOnKeyListener(keyListener);
		// 初始化图片异步
		bitmapUtils = AppUtils.getBitmapUtils(getContext());
		// The receiver registered here is unregistered in onDestroy.
		registerReceiver3();
		return rootView;
	}

	/**更新刷新时间*/
	private void updateRefreshTime() {
		String time = AppUtils.formatRefreshTime(new Date(), AppPrefs.getInstance().getRefreshTime(getContext(), "视频"));
		if (time.equals("1分钟内")) {
			refreshLayout.setRefreshTime("刚刚刷新");
		} else {
			refreshLayout.setRefreshTime(time + "更新");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The helper is created once per fragment, but bindView runs on every call, so it always
		// points at the current views.
		if (refreshHelper == null) {
			refreshHelper = HJRefreshFactory.createHelper(HJRefreshFactory.RefreshEnum.re_video,getActivity(), "视频", boxService);
		}
		refreshHelper.bindView(refreshLayout,videoListView,this);

		// When loadOnCreate is set, loading starts as soon as the views are bound instead of
		// waiting for loadData.
		if (loadOnCreate) {
			loadIfNeeded();
		}
	}

	@Override
	public void onSuccess(List<VideoDetail> data, boolean more, boolean refresh, Date date) {
		// A refresh always builds a new adapter with a new set of fullscreen callbacks. A
		// non-refresh result only replaces the videos when more is true; otherwise it is dropped.
		if (refresh) {
			adapter=new VideoAdapter(this,data,videoListView,bitmapUtils,new FullScreenListener() {

				@Override
				public void onFullScreenExit(HJVideoPlayView playView) {
					// Requesting portrait leads to the portrait branch of onConfigurationChanged,
					// which shrinks this player back.
					HJVideoFragment.this.playView=playView;
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}

				@Override
				public void onFullScreenEnter(HJVideoPlayView playView, int position) {
					Log.i("-calrezo-", "横屏回调:====="+playView);
					//传递横屏状态到播放器,用于切换全屏样式
					isFullScreen=true;
					callback.setFullScreen(isFullScreen);
					HJVideoFragment.this.playView=playView;
					//记录播放位置
					playPosition=position;
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}

				@Override
				public void onPlayStateChanged(boolean isPlaying,HJVideoPlayView activePlayView) {
					// These two values drive releasePlayer: it acts only while isPlaying is true,
					// and it stops activePlayView.
					HJVideoFragment.this.isPlaying=isPlaying;
					HJVideoFragment.this.activePlayView=activePlayView;
				}

				@Override
				public void onScrollChanged(int firstVisibleItem, int scrollOffset) {
					// Saved on each scroll so the portrait branch can return the list to where it
					// was before fullscreen.
					HJVideoFragment.this.scrollOffset = scrollOffset;
					HJVideoFragment.this.firstVisibleItem = firstVisibleItem;
				}

			});
			videoListView.setAdapter(adapter);
		}else{
			if (more) {
				adapter.setVideos(data);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void showPage(int type) {
		// Only type 1 is handled: the videos are cleared, needsLoad is set and the empty state is
		// shown.
		if (type==1) {
			if (adapter!=null) {
				adapter.clearVideos();
				adapter.notifyDataSetChanged();
			}
			needsLoad = true;
			failView.showEmptyState(refreshLayout, failView, HJLoadFailImageView.EmptyType.newsType);
		}
	}

	@Override
	public void onError() {
		// As in the reply list, an error only shows the retry view when no adapter has been built
		// yet.
		if (adapter==null) {
			needsLoad = true;
			failView.showNetworkError(refreshLayout, failView);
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

	@Override
	protected void loadData() {
		loadIfNeeded();
	}

	/**
	 * 设置回调对象
	 */
	public void setCallback(FragmentCallback callback) {
		// A null argument is ignored, so an earlier callback stays in place.
		if (callback != null) {
			this.callback = callback;
		}
	}

	/**
	 * 注册接收广播并设置广播过滤器
	 */
	private void registerReceiver3() {
		// Besides screen-off, phone-state and outgoing-call broadcasts, the filter takes two
		// app-defined actions, "MainActivity" and "FoundFragment", each carrying an int extra
		// "type".
		IntentFilter filter = new IntentFilter();
		filter.addAction("MainActivity");
		filter.addAction("FoundFragment");
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		getContext().registerReceiver(networkReceiver, filter);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming hidden stops any playing video; becoming visible does nothing here.
		if (!getUserVisibleHint()) {
			releasePlayer();
		}
	}

	/**
	 * 接收广播
	 */
	public BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Two app actions skip the release only for one type value: "FoundFragment" with type
			// 0 and "MainActivity" with type 2. For example, "MainActivity" with type 1, or with
			// no extra (read as -1), falls through to releasePlayer. Screen-off and every other
			// action call callback.release() and return, and use releasePlayer only when no
			// callback is set.
			switch (action) {
			case "FoundFragment":// 找片界面tab转换
				int type = intent.getIntExtra("type", -1);
				if (type == 0) {
					return;
				}
				break;
			case "MainActivity":
				int typeHome = intent.getIntExtra("type", -1);
				if (typeHome == 2) {
					return;
				}
				break;
			case Intent.ACTION_SCREEN_OFF:
				//释放资源(播放器及其控制器，以及相关监听事件的释放)
				if (callback!=null) {
					callback.release();
					return;
				}
				break;
			default:
				//释放资源(播放器及其控制器，以及相关监听事件的释放)
				if (callback!=null) {
					callback.release();
					return;
				}
				break;
			}
			// 释放正在播放的播放器
			releasePlayer();
		}
	};
	/**按键监听回调*/
	private View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Keys are consumed only in landscape: back requests portrait, and the volume keys go
			// to the fullscreen playView. In portrait, or for any other key, false lets the system
			// handle the key.
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					return true;
				}
			}else if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {// 音量-
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					playView.volumeDown();
					return true;
				}
			}else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {//音量+
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					playView.volumeUp();
					return true;
				}
			}else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {//静音
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					playView.toggleMute();
					return true;
				}
			}
			return false;
		}
	};
	/** 当全屏按钮点击时，是否全屏 */
	private boolean isFullScreen = false;
	/**全屏时的播放位置*/
	private int playPosition=0;
	/**正在播放的VideoView*/
	private HJVideoPlayView activePlayView;
	/**listview当前第一条item的offset,用于切换回竖屏时准确定位*/
	private int scrollOffset = 0;
	/**listview当前第一条的id,用于切换回竖屏时准确定位*/
	private int firstVisibleItem = 0;
	/**全屏播放点击按钮回调接口*/
	public interface FullScreenListener {
		/**全屏控制器横屏按钮*/
		void onFullScreenEnter(HJVideoPlayView playView, int position);
		/**播放器控制器中返回按钮*/
		void onFullScreenExit(HJVideoPlayView playView);
		/**播放状态改变*/
		void onPlayStateChanged(boolean isPlaying, HJVideoPlayView activePlayView);

		/**
		 * Reports the list's first visible item and its offset, which are kept for the return to
		 * portrait.
		 */
		void onScrollChanged(int firstVisibleItem, int scrollOffset);
	};
	/**
	 * 释放正在播放的播放器
	 */
	private void releasePlayer() {
		// Nothing happens unless a video is playing and a callback is set. isPlaying is not
		// cleared here; only onPlayStateChanged changes it.
		if (isPlaying) {
			if (callback != null) {
				callback.pause();
				if (activePlayView != null) {
					activePlayView.stopPlay();
					activePlayView = null;
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreateView, so the receiver stays active until
		// the fragment is destroyed.
		getContext().unregisterReceiver(networkReceiver);
	}

	/**
	 * 播放器接口
	 * 
	 */
	public interface PlayerListener {
		/** 播放View 添加回调 */
		void onPlayViewAttached(HJVideoPlayView view);

		/** 全屏切换回调 */
		void onFullScreenChanged(boolean isFullScreen);
	}

	/**
	 * 初始化并设置横竖屏切换接口
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In landscape the expand button is hidden, the list is locked, and the player is sized to
		// the display height so it fills the screen.
		if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			Log.i("-calrezo-", "横屏");
			//隐藏全屏播放控制栏中的横线按钮
			playView.setExpendBtn(false);
			//禁止listview滑动
			videoListView.setNoScroll(true);
			//通过设置播放器布局的宽高达到全屏效果
			playView.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, getActivity().getWindowManager().getDefaultDisplay().getHeight()));
			// Posted so focus and selection run after the new layout has been applied.
			videoListView.post(new Runnable() {

				@Override
				public void run() {
					videoListView.requestFocusFromTouch();
					Log.i("-calrezo-", "mPosition:" + playPosition);
					videoListView.setSelection(playPosition);// 转换为横屏后设置listview的滑动位置
				}
			});
		} else if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			// In portrait the player goes back to the item height from R.dimen.itmes_height, and
			// the list can scroll again.
			Log.i("-calrezo-", "竖屏");
			//显示全屏播放控制栏中的横线按钮
			playView.setExpendBtn(true);
			//退出全屏时，设置播放控制器返回按钮隐藏
			playView.setBack(false);
			//放开listview滑动
			videoListView.setNoScroll(false);
			//通过设置播放器布局的宽高达到退出全屏效果
			playView.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.itmes_height)));
			// After layout, the saved first item is selected and then scrolled by the saved offset
			// over 10 ms. Only after that is the fullscreen flag cleared and passed to the
			// callback.
			videoListView.post(new Runnable() {

				@Override
				public void run() {
					videoListView.setSelection(firstVisibleItem);
					videoListView.smoothScrollBy(scrollOffset, 10);//转竖屏时是横屏滑动位置还原，不能跳到横屏时的同一个视频
					isFullScreen = false;
					callback.setFullScreen(isFullScreen);
				}
			});
		}
	}

	/**
	 * 释放播放器资源接口
	 */
	public interface FragmentCallback {
		/**
		 * The receiver calls release() on screen-off and other broadcasts, releasePlayer calls
		 * pause(), and fullscreen enter and exit call setFullScreen.
		 */
		void release();

		void pause();

		void onEvent(int mPosition, String str);

		void setFullScreen(boolean isFullScreen);
	}
}
