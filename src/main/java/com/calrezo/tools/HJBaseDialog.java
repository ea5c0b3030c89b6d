package com.calrezo.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Activity已结束时不再显示Dialog，并忽略显示、关闭时抛出的异常
 */
public class HJBaseDialog extends Dialog {

	private Activity activity;

	/**
	 * context must be an Activity. Any other Context throws ClassCastException here.
	 */
	public HJBaseDialog(Context context) {
		super(context);
		this.activity = (Activity) context;
	}

	protected HJBaseDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.activity = (Activity) context;
	}

	public HJBaseDialog(Context context, int theme) {
		super(context, theme);
		this.activity = (Activity) context;
	}

	@Override
	public void show() {
		// While the activity is finishing, show is skipped (dismiss still runs), and any exception
		// from the framework call is swallowed.
		if (activity == null || activity.isFinishing())
			return;
		try {
			super.show();
		} catch (Exception e) {
		}
	}

	@Override
	public void dismiss() {
		if (activity == null)
			return;
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}

}
