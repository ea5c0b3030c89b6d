/*
 * Extends the share library's WBShareCallBackActivity and only adds bookkeeping: it pushes itself
 * onto ActivityStackManager in onCreate after super runs, and pops itself in finish before
 * super.finish.
 */
package com.calrezo.module.news.activity;

import android.os.Bundle;

import com.calrezo.common.view.ActivityStackManager;
import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 微博分享 必须要有活动
 * */
public class WBShareActivity extends WBShareCallBackActivity {
	 protected ActivityStackManager activityHelper = ActivityStackManager.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  // 将创建的activtiy压入到堆栈里面
        activityHelper.pushActivity(this);
	}
	 /**
     * activity被弹出堆栈则结束生命周期
     */
    @Override
    public void finish() {
    	//将activity移除堆栈
        this.activityHelper.popActivity(this);
        super.finish();
    }
}
