package com.calrezo.module.merchant.bussmanage.activity;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps touches on the entry form's hint overlay from reaching the form below it; the overlay is
 * closed only by its own "know" button.
 */
public class HintTouchListener implements View.OnTouchListener {
	private Context context;

	public HintTouchListener(Context context) {
		this.context = context;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
