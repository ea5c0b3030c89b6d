/*
 * Base activity built on the box-bound activity: in onCreate it locks the screen to portrait,
 * makes the status bar translucent with a tint colour from resources, and then calls initContent.
 * The service bind has only been requested at that point, so initContent runs before
 * onServiceReady and while boxService is still null.
 */
package com.calrezo.common;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.calrezo.main.R;

/**
 * 竖屏、沉浸式状态栏的基础Activity
 */

public abstract class HJBaseActivity extends HJABoxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTranslucentStatusBar(true);

		// 设置沉浸式状态栏
		StatusBarHelper tintHelper = new StatusBarHelper(this);
		tintHelper.setTintEnabled(true);
		tintHelper.setTintColorResource(R.color.color_wifi_bg);

		initContent();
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
