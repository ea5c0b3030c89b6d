/*
 * Pull-to-refresh header view. Its inflated content starts at zero height, and the caller resizes
 * it with setVisiableHeight as the user drags. setState moves it among normal, ready and loading.
 * Each change swaps the arrow and the progress bar, changes the hint text, and turns the arrow
 * with one of two half-turn rotations chosen from the previous state. The state field holds the
 * last applied state, so each call can compare old and new and skip repeats.
 */
package com.calrezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.hjtoolslibrary.R;

public class HJXListViewHeader extends LinearLayout {

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private LinearLayout contentView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView hintTextView;
	private int state = STATE_NORMAL;

	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;

	private final int rotateDuration = 180;

	public HJXListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public HJXListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Height 0 keeps the content hidden until setVisiableHeight gives it a size.
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.listview_header, null);
		addView(contentView, param);
		setGravity(Gravity.BOTTOM);

		arrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		hintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

		// Both rotations pivot on the arrow's centre. setFillAfter keeps the arrow at the end
		// angle, so after entering ready it stays at -180 degrees until rotateDownAnimation brings
		// it back to 0.
		rotateUpAnimation = new RotateAnimation(0.0F, -180.0F, RotateAnimation.RELATIVE_TO_SELF, 0.5F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		rotateUpAnimation.setDuration(rotateDuration);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0F, 0.0F, RotateAnimation.RELATIVE_TO_SELF, 0.5F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		rotateDownAnimation.setDuration(rotateDuration);
		rotateDownAnimation.setFillAfter(true);
	}

	public void setState(int state) {
		// Returning before any view work means setState can be called on every drag event without
		// restarting an animation.
		if (state == this.state) {
			return;
		}
		if (state == STATE_LOADING) {
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case STATE_NORMAL:
			// Only a ready-to-normal change turns the arrow back. Coming from loading, the arrow
			// was cleared, so clearing again leaves it unrotated.
			if (this.state == STATE_READY) {
				arrowImageView.startAnimation(rotateDownAnimation);
			}
			if (this.state == STATE_LOADING) {
				arrowImageView.clearAnimation();
			}
			hintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			// clearAnimation drops a down-rotation that may still be running, so the up-rotation
			// starts cleanly from 0.
			if (this.state != STATE_READY) {
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(rotateUpAnimation);
				hintTextView.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case STATE_LOADING:
			hintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
		}

		// Stored last because the switch above reads the previous value in this.state.
		this.state = state;
	}

	public void setVisiableHeight(int height) {
		// A negative height is clamped, for example -30 becomes 0, so the header is simply hidden.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = height;
		contentView.setLayoutParams(lp);
	}

	/**
	 * Returns the height from the layout params (0 at first), not a measured height.
	 */
	public int getVisiableHeight() {
		return contentView.getLayoutParams().height;
	}
}
