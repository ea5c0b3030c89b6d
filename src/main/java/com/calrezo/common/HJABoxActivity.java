/*
 * Base Activity that registers itself with the activity stack, points the shared NetworkApi at
 * itself and binds to HJBoxService. When the bind completes, the connection keeps the binder and
 * service, connects the box to this activity by its local class name, and then calls
 * onServiceReady, the first point where boxService is non-null. onResume and onActivityResult
 * point NetworkApi and the box back at this activity, because other activities set the same shared
 * objects to themselves. onDestroy detaches the box and unbinds, and finish pops the activity from
 * the stack.
 */
package com.calrezo.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;

import com.calrezo.common.view.ActivityStackManager;
import com.calrezo.service.HJBoxService;
import com.calrezo.service.networkservice.NetworkApi;
import com.umeng.message.PushAgent;

/**
 * 绑定HJBoxService的基础Activity，并将当前Activity连接到Service
 */
public abstract class HJABoxActivity extends Activity {
	protected ActivityStackManager viewManager = ActivityStackManager.getInstance();
	/**
	 * 引用HJBoxService,更新Context对象，连接Activity
	 */
	protected HJBoxService boxService = null;
	protected NetworkApi networkApi = NetworkApi.getInstance();
	protected HJBoxService.LocalBinder boxBinder = null;

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			boxBinder = (HJBoxService.LocalBinder) service;
			boxService = boxBinder.getBoxService();
			boxBinder.connectBox(HJABoxActivity.this,
					HJABoxActivity.this.getLocalClassName());
			boxService.setActivity(HJABoxActivity.this);
			// Binding finishes asynchronously after onCreate returns, so subclasses must wait for
			// this hook before using boxService or boxBinder.
			onServiceReady();
		}

		// Nothing is cleared here; boxBinder and boxService keep their last references.
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * 当 boxService可用的时候被执行。
	 */
	protected void onServiceReady() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewManager.pushActivity(this);
		networkApi.setContext(this, this.getLocalClassName());
		// 通知友盟推送应用已启动
		PushAgent.getInstance(this).onAppStart();

		bindBoxService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//连接Tracker到当前Activity
		networkApi.setContext(this, this.getLocalClassName());
		//假如BoxService可用，将BoxService连接到当前页面
		if (boxBinder != null) {
			boxBinder.connectBox(this, this.getLocalClassName());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		networkApi.setContext(this, this.getLocalClassName());
		if (boxBinder != null) {
			boxBinder.connectBox(this, this.getLocalClassName());
		}
	}

	@Override
	public Resources getResources() {
		// Every call resets the resources' configuration to Configuration defaults, which include
		// a font scale of 1, before returning them.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	public void bindBoxService() {
		Intent serviceIntent = new Intent(this, HJBoxService.class);
		this.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public void unbindBoxService() {
		this.unbindService(serviceConnection);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the box from this activity before the binding is released.
		if (boxBinder != null) {
			boxBinder.connectBox(null, null);
		}
		this.unbindBoxService();
	}

	@Override
	public void finish() {
		// Removes the activity from the stack before the platform finishes it.
		viewManager.popActivity(this);
		super.finish();
	}

}
