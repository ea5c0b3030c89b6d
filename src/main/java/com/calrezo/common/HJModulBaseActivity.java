/*
 * Box-bound base activity with a fixed onCreate sequence: portrait lock and tinted translucent
 * status bar, then loadArguments, initViews, loadData and initListeners. The service bind starts
 * inside super.onCreate, but onServiceReady only arrives later, so all four hooks run while
 * boxService is still null. Clicks go to handleClick, and onRelease runs after the parent's
 * onDestroy has already detached the box and unbound the service.
 */
package com.calrezo.common;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calrezo.main.R;

/**
 * 不具有fragment管理功能的基础Activity
 */

public abstract class HJModulBaseActivity extends HJABoxActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTranslucentStatusBar(true);

		// 设置沉浸式状态栏
		StatusBarHelper tintHelper = new StatusBarHelper(this);
		tintHelper.setTintEnabled(true);
		tintHelper.setTintColorResource(R.color.color_wifi_bg);

		// Receives the saved-state bundle, which is null on first creation, not the launching
		// Intent's extras.
		loadArguments(savedInstanceState);
		initViews();
		// Runs before initListeners, so listeners are not yet attached while loading starts.
		loadData();
		initListeners();
	}

	@TargetApi(19)
	private void setTranslucentStatusBar(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Never assigned here; they stay null until a subclass sets them.
	 */
	public TextView titleView;
	public TextView actionView;

	/**
	 * 加载参数，在onCreate()中被调用
	 * 
	 * @param savedInstanceState
	 *            Saved状态数据
	 */
	protected void loadArguments(Bundle savedInstanceState) {
	}

	/**
	 * 初始化布局。在onCreate()中被调用
	 */
	protected abstract void initViews();

	/**
	 * 定义事件监听器。在onCreate()中被调用。
	 */
	protected abstract void initListeners();

	/**
	 * 加载数据。在onCreate()中被调用。
	 */
	protected abstract void loadData();

	/**
	 * 释放资源。当onDestroy()被调用时会被执行。
	 */
	protected void onRelease() {
	}

	@Override
	public void onClick(View v) {
		handleClick(v);
	}

	/**
	 * 当view触发click事件之后调用
	 * 
	 * @param v
	 */
	protected abstract void handleClick(View v);

	/**
	 * 跳转到下一个activty
	 * 
	 * @param bundle
	 *            传递的参数
	 * @param cls
	 *            启动的Activity的Class
	 */
	protected void startTargetActivity(Bundle bundle, Class<?> cls) {
		// A null bundle starts the activity without extras.
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The parent's onDestroy has already detached the box and unbound the service by this
		// point.
		onRelease();
	}
}
