/*
 * Wraps PopupWindow so that showing is skipped while its Activity is finishing or absent, and any
 * Exception thrown by the overridden show methods or by dismiss is caught and dropped, leaving the
 * popup not shown or not removed.
 */
package com.calrezo.tools;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/*
 * Activity已结束时不再显示PopupWindow，并忽略显示、关闭时抛出的异常
 */

public class HJBasePopupWindow extends PopupWindow {

	/**
	 * Checked before each show and dismiss; a null value turns all of them into no-ops.
	 */
	private Activity activity;

	/**
	 * The context must be an Activity, or the cast throws ClassCastException at construction.
	 */
	public HJBasePopupWindow(Context context) {
		super(context);
		this.activity = (Activity) context;
	}

	/**
	 * Here the context is kept only for the finishing check; the superclass is built from the
	 * content view alone.
	 */
	public HJBasePopupWindow(Context context, View contentView, int width,
			int height, boolean focusable) {
		super(contentView, width, height, focusable);
		this.activity = (Activity) context;
	}

	/**
	 * Every show override uses the same guard: skip while the activity is finishing,
	 * and swallow exceptions.
	 */
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		if (activity == null || activity.isFinishing())
			return;
		try {
			super.showAsDropDown(anchor, xoff, yoff, gravity);
		} catch (Exception e) {
		}
	}

	@Override
	public void showAsDropDown(View anchor) {
		if (activity == null || activity.isFinishing())
			return;
		try {
			super.showAsDropDown(anchor);
		} catch (Exception e) {
		}
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		if (activity == null || activity.isFinishing())
			return;
		try {
			super.showAsDropDown(anchor, xoff, yoff);
		} catch (Exception e) {
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		if (activity == null || activity.isFinishing())
			return;
		try {
			super.showAtLocation(parent, gravity, x, y);
		} catch (Exception e) {
		}

	}

	@Override
	public void dismiss() {
		// Dismiss still runs while the activity is finishing, so the popup window is removed.
		if (activity == null)
			return;
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}

}
