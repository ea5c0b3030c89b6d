/*
 * Base activity for screens that do not bind HJBoxService. It points the shared NetworkApi at
 * itself in onCreate, onResume and onActivityResult, notifies the push agent of app start, locks
 * portrait, sets a tinted translucent status bar and finally calls initContent. It neither pushes
 * onto nor pops from ActivityStackManager, and it does not override getResources, so no
 * configuration reset is applied here.
 */
package com.calrezo.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.calrezo.common.view.ActivityStackManager;
import com.calrezo.main.R;
import com.calrezo.service.networkservice.NetworkApi;
import com.umeng.message.PushAgent;

/**
 * 不绑定HJBoxService的activity
 * 
 */
public abstract class HJNoServiceBaseActivity extends Activity {
	protected NetworkApi networkTracker = NetworkApi.getInstance();
	protected ActivityStackManager viewManager = ActivityStackManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//连接Tracker到当前Activity
		networkTracker.setContext(this, this.getLocalClassName());
		// 通知友盟推送应用已启动
		PushAgent.getInstance(this).onAppStart();
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTranslucentStatusBar(true);

		// 设置沉浸式状态栏
		StatusBarHelper tintHelper = new StatusBarHelper(this);
		tintHelper.setTintEnabled(true);
		tintHelper.setTintColorResource(R.color.color_wifi_bg);

		initContent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//连接Tracker到当前Activity
		networkTracker.setContext(this, this.getLocalClassName());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		networkTracker.setContext(this, this.getLocalClassName());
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
	 * 在onCreate()的最后被调用。
	 */
	protected abstract void initContent();
}
