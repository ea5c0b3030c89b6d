/*
 * Lets the user move news channels between a "my channels" grid and an "other channels" grid by
 * tapping, then saves both lists and reports what changed to the caller. On each tap the cell is
 * copied to a bitmap and the channel is added to the other adapter with its last cell hidden. The
 * copy is then animated across a full-screen overlay to that last cell. When the animation ends,
 * the source cell is removed and the new cell is shown, and isMove blocks taps until then. The
 * submit button stores both lists through AppPrefs and puts mChange and mChangeChannel on the
 * result intent.
 */
package com.calrezo.module.news.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.common.HJBaseActivity;
import com.calrezo.main.R;
import com.calrezo.module.news.adapter.ChannelAdapter;
import com.calrezo.module.news.view.HJDragGrid;
import com.calrezo.module.news.view.HJOtherGridView;

import java.util.List;

public class HJChannelActivity extends HJBaseActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "HJChannelActivity";
	/** 是否在移动，由于这边是动画结束后才进行的数据更替，设置这个限制为了避免操作太频繁造成的数据错乱。 */
	boolean isMove = false;
	private static AppPrefs channelManager = AppPrefs.getInstance();
	private List<String> userChannels;
	private List<String> otherChannels;
	/** 我的频道 */
	private HJDragGrid userGridView;
	/** 频道管理 */
	private HJOtherGridView otherGridView;//其他标题

	/** 标志  0没有改变   1其它标题改变   2用户频道改变   3用户频道仅拖动 */
	public static final int NO_CHANGE = 0;
	public static final int OTHER_CHANGE = 1;
	public static final int USER_CHANGE = 2;
	public static final int DRAG_CHANGE = 3;

	/**
	 * Set by taps. Any tap in the other grid sets OTHER_CHANGE. A tap in the user grid sets
	 * USER_CHANGE unless OTHER_CHANGE is recorded, but removing the channel held in mChangeChannel
	 * forces USER_CHANGE anyway. DRAG_CHANGE is set only at submit.
	 */
	private int mChange = NO_CHANGE;
	/**
	 * Holds the channel most recently moved into the user grid, and keeps this default until the
	 * first tap in the other grid.
	 */
	private String mChangeChannel = "推荐";
	
	private AppSession settings = AppSession.getInstance();
	@Override
	protected void initContent() {
		// The layout must be inflated before initViews looks up the grids and initData gives them
		// adapters.
		setContentView(R.layout.activity_channel);
		initViews();
		initData();
	}

	private void initViews() {
		ImageView sumit = (ImageView) findViewById(R.id.channel_submit);
		sumit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("HJNewsFragment", "UserType == " + String.valueOf(userChannels));
				Log.i("HJNewsFragment", "OtherType == " + String.valueOf(otherChannels));
				//把用户的频道信息保存
				channelManager.saveCheckNewsTypes(userChannels,HJChannelActivity.this);
				// 把其他标题信息保存
				channelManager.saveUnCheckNewsTypes(otherChannels,HJChannelActivity.this);
				//标记新闻标题改变情况
		        channelManager.setNewsTypeFlag(HJChannelActivity.this);
		        
		        // Reordering inside the user grid is tracked by the grid, not by onItemClick, so
		        // it only counts when nothing else changed.
		        if(mChange == NO_CHANGE && userGridView.getChange()){
		        	mChange = DRAG_CHANGE ;			//用户仅拖动了UserGrid
		        }
				/**
				 * 将修改后的值返回上个页面。
				 */
				Intent data = getIntent();
				data.putExtra("mChange", mChange);
				data.putExtra("mChangeChannel", mChangeChannel);
				setResult(RESULT_OK, data);
				HJChannelActivity.this.finish();
			}
		});
		userGridView = (HJDragGrid) findViewById(R.id.userGridView);
		otherGridView = (HJOtherGridView) findViewById(R.id.otherGridView);
	}

	private void initData() {
		userChannels = channelManager.getCheckNewsTypes(this);
		otherChannels = channelManager.getUnCheckNewsTypes(this);
		Log.i("王小明","我的"+userChannels);
		Log.i("王小明","其他"+otherChannels);
		// Submit saves userChannels and otherChannels as they stand, and the adapters are built on
		// these same lists.
		userAdapter = new ChannelAdapter(this, userChannels);
		userGridView.setAdapter(userAdapter);
		otherAdapter = new ChannelAdapter(this, otherChannels);
		otherGridView.setAdapter(otherAdapter);
		// 设置GRIDVIEW的ITEM的点击监听
		otherGridView.setOnItemClickListener(this);
		userGridView.setOnItemClickListener(this);
	}
	ChannelAdapter userAdapter;
	ChannelAdapter otherAdapter;

	/** 点击ITEM移动动画 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// isMove is true from the tap until the animation ends, so taps in that span are ignored and
		// the adapters are not changed while a copy is in flight.
		if (isMove) {
			return;
		}
		switch (parent.getId()) {
		case R.id.userGridView:
			// position为 0 的不可以进行任何操作
			if (position != 0) {
				if (mChange != OTHER_CHANGE) {					//判断首页是否影响
					mChange = USER_CHANGE;
				}
				final ImageView moveImageView = createDragImage(view);
				if (moveImageView != null) {
					isMove = true;
					TextView newTextView = (TextView) view.findViewById(R.id.text_item);

					final int[] startLocation = new int[2];
					newTextView.getLocationInWindow(startLocation);
					final String channel = ((ChannelAdapter) parent.getAdapter()).getItemText(position);// 获取点击的频道内容
					
					// Removing the channel that was last moved in from the other grid forces
					// USER_CHANGE, even after OTHER_CHANGE.
					if(channel.equals(mChangeChannel)){				//判断首页是否影响
			        	mChange = USER_CHANGE ;
			        }
					
					// The channel is appended now but its cell stays hidden, so the grid already
					// has a destination cell for the copy to fly to.
					otherAdapter.setShowLast(false);				//动画将要开始，先不显示最后一项
					otherAdapter.addItem(channel);
					// The 50 ms delay lets the target grid lay out the new last cell before its
					// window position is read. If that lookup throws, isMove is cleared so taps
					// are accepted again.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							try {
								int[] endLocation = new int[2];
								// 获取终点的坐标
								otherGridView.getChildAt(otherGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
								MoveAnim(moveImageView, startLocation, endLocation, channel, userGridView);
								// Hides the tapped cell while the copy moves; onAnimationEnd then
								// drops it with removeSelected.
								userAdapter.setSelectedPosition(position);			//隐藏选中view
							} catch (Exception localException) {
								isMove = false;
								localException.printStackTrace();
							}
						}
					}, 50L);
				}
			}
			break;
		case R.id.otherGridView:
			// Set for any tap in this grid; unlike the user grid, position 0 is not excluded here.
			mChange = OTHER_CHANGE;

			final ImageView moveImageView = createDragImage(view);
			if (moveImageView != null) {
				isMove = true;
				TextView newTextView = (TextView) view.findViewById(R.id.text_item);
				final int[] startLocation = new int[2];
				newTextView.getLocationInWindow(startLocation);
				final String channel = ((ChannelAdapter) parent.getAdapter()).getItemText(position);// 获取点击的频道内容
				// Remembers the channel moved into the user grid; it is returned as mChangeChannel
				// and compared when a user-grid channel is removed.
				mChangeChannel = channel;
				userAdapter.setShowLast(false);				//动画将要开始，先不显示最后一项
				// 添加到最后一个
				userAdapter.addItem(channel);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						try {
							int[] endLocation = new int[2];
							// 获取终点的坐标
							userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
							MoveAnim(moveImageView, startLocation, endLocation, channel, otherGridView);
							otherAdapter.setSelectedPosition(position);			//隐藏选中view
						} catch (Exception localException) {
							isMove = false;
							localException.printStackTrace();
						}
					}
				}, 50L);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 创建移动的ITEM对应的View
	 */
	private ImageView createDragImage(View view) {
		// The old cache is dropped first so the snapshot shows the cell as it is now. The bitmap
		// is copied before caching is turned off.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		ImageView tag = new ImageView(this);
		tag.setImageBitmap(bm);
		return tag;
	}

	/**
	 * Places the view by giving it left and top margins equal to the given coordinates inside the
	 * full-screen LinearLayout overlay.
	 */
	private View attachToGroup(ViewGroup parentView, View newView, int[] location) {
		parentView.addView(newView);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = location[0];
		layoutParams.topMargin = location[1];
		newView.setLayoutParams(layoutParams);
		return newView;
	}

	/**
	 * A full-screen LinearLayout is added to the decor view, so the moving copy is drawn above both
	 * grids.
	 */
	private ViewGroup createOverlayLayout() {
		ViewGroup decorViewGroup = (ViewGroup) getWindow().getDecorView();
		LinearLayout overlayLayout = new LinearLayout(this);
		overlayLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		decorViewGroup.addView(overlayLayout);
		return overlayLayout;
	}

	/** 创建移动动画 */
	private void MoveAnim(View movingView, int[] startLocation, int[] endLocation, final String moveChannel, final GridView clickGridView) {
		// The translation runs from the tapped text's window position to the target cell's, as
		// offsets from where the copy sits. For example, start (40, 300) and end (200, 900) move
		// it from (40, 300) to (200, 900) over 500 ms.
		int[] initLocation = new int[2];
		// 获取传递过来的VIEW的坐标
		movingView.getLocationInWindow(initLocation);
		// 得到要移动的VIEW,并放入对应的容器中
		final ViewGroup moveViewGroup = createOverlayLayout();
		final View moveView = attachToGroup(moveViewGroup, movingView, initLocation);
		// 创建移动动画
		TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
		moveAnimation.setDuration(500L);//动画时间
		AnimationSet moveAnimationSet = new AnimationSet(true);
		moveAnimationSet.setFillAfter(false);//动画效果执行完毕后，View对象不保留在终止的位置
		moveAnimationSet.addAnimation(moveAnimation);
		moveView.startAnimation(moveAnimationSet);
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isMove = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The copy and its overlay leave the decor view on every end, so repeated moves
				// add no layers.
				moveViewGroup.removeView(moveView);
				((ViewGroup) getWindow().getDecorView()).removeView(moveViewGroup);
				// instanceof 方法判断2边实例是不是一样，判断点击的是DragGrid还是OtherGridView
				if (clickGridView instanceof HJDragGrid) {
					otherAdapter.setShowLast(true);
					otherAdapter.notifyDataSetChanged();
					userAdapter.removeSelected();
				} else {
					userAdapter.setShowLast(true);
					userAdapter.notifyDataSetChanged();
					otherAdapter.removeSelected();
				}
				// Cleared only after both adapters reach their final state, so the next tap sees
				// consistent lists.
				isMove = false;
			}
		});
	}
}
