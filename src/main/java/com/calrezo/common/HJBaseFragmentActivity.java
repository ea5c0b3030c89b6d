/*
 * Base FragmentActivity that combines the stack registration, NetworkApi targeting and
 * HJBoxService binding of HJABoxActivity with the portrait and tinted translucent status bar
 * setup. Unlike HJABoxActivity, onServiceReady is abstract here and is called synchronously in
 * onCreate before the bind request, so boxService is always null inside it on first creation. The
 * connection callback stores the binder and service, connects the box and registers the activity,
 * but calls no subclass hook. onDestroy detaches the box, unbinds and then calls releaseResources,
 * and finish pops the activity from the stack.
 */
package com.calrezo.common;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.calrezo.common.view.ActivityStackManager;
import com.calrezo.main.R;
import com.calrezo.service.HJBoxService;
import com.calrezo.service.networkservice.NetworkApi;
import com.umeng.message.PushAgent;

public abstract class HJBaseFragmentActivity extends FragmentActivity {
	protected HJBoxService boxService = null;
	/**
	 * Kept after onCreate so subclasses can reuse the tint helper.
	 */
	protected StatusBarHelper statusBarTint = null;
	protected NetworkApi networkTracker = NetworkApi.getInstance();
	protected HJBoxService.LocalBinder boxBinder = null;
	protected ActivityStackManager viewManager = ActivityStackManager.getInstance();

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		// The order matters: the binder is stored first, because the service and the connectBox
		// call both come from it. No callback follows, so subclasses must check boxService for
		// null.
		public void onServiceConnected(ComponentName name, IBinder service) {
			boxBinder = (HJBoxService.LocalBinder) service;
			boxService = boxBinder.getBoxService();
			boxBinder.connectBox(HJBaseFragmentActivity.this, HJBaseFragmentActivity.this.getLocalClassName());
			boxService.setActivity(HJBaseFragmentActivity.this);
		}

		// Nothing is cleared on disconnect; the old binder and service references remain.
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewManager.pushActivity(this);
		networkTracker.setContext(this, this.getLocalClassName());
		// 通知友盟推送应用已启动
		PushAgent.getInstance(this).onAppStart();

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTranslucentStatusBar(true);

		// 设置沉浸式状态栏
		statusBarTint = new StatusBarHelper(this);
		statusBarTint.setTintEnabled(true);
		statusBarTint.setTintColorResource(R.color.color_wifi_bg);
		// Called before bindBoxService, so boxBinder and boxService have not been set yet.
		onServiceReady();
		bindBoxService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//连接Tracker到当前Activity
		networkTracker.setContext(this, this.getLocalClassName());
		//假如BoxService可用，将BoxService连接到当前页面
		if (boxBinder != null) {
			boxBinder.connectBox(this, this.getLocalClassName());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		networkTracker.setContext(this, this.getLocalClassName());
		if (boxBinder != null) {
			boxBinder.connectBox(this, this.getLocalClassName());
		}
	}

	@Override
	public Resources getResources() {
		// Each call resets the configuration to defaults, including a font scale of 1.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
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

	public void bindBoxService() {
		Intent serviceIntent = new Intent(this, HJBoxService.class);
		this.bindService(serviceIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The box is detached, the service unbound and then releaseResources called, all after the
		// platform's own onDestroy.
		if (boxBinder != null) {
			boxBinder.connectBox(null, null);
		}
		this.unbindService(serviceConnection);
		releaseResources();
	}

	@Override
	public void finish() {
		// Pops from the stack before the platform finishes the activity.
		viewManager.popActivity(this);
		super.finish();
	}

	/**
	 * 在onCreate()中、绑定boxService之前执行。
	 */
	protected abstract void onServiceReady();

	/**
	 * 释放资源。当onDestroy()被调用时会被执行。
	 */
	protected abstract void releaseResources();

}
