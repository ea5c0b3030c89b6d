/*
 * Draws a bitmap-based on/off switch whose knob follows the finger and then snaps or animates to
 * one side. onTouchEvent either starts SlideAnimTask runnables on worker threads or settles the
 * state directly. Those tasks post frames back to the UI thread that write currentX and status and
 * call invalidate, and onDraw renders from those two fields. The shared animGeneration counter
 * ties the parts together: each new task and each drag release bumps it, so frames still queued by
 * any older task are ignored. The registered listener hears the status when a touch ends.
 */
package com.calrezo.module.information.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calrezo.main.R;

public class HJSwitchBgView extends View {
	public static final String TAG = "SlideSwitch";
	
	public static final int STATUS_OFF =		0;
	public static final int STATUS_ON =			1;
	public static final int STATUS_SLIDING =	2;
	
	public interface OnSwitchChangedListener{
	  void onSwitchChanged(HJSwitchBgView obj,int status);
	}
	
	/**
	 * Decoded once in init; the on bitmap fixes the view size, and all drawing uses its pixel
	 * space.
	 */
	Bitmap bitmapOn;
	Bitmap bitmapOff;
	Bitmap bitmapBtn;

	private int status = STATUS_OFF;
	private boolean isDragging = false;
	private int downX = 0;
	private int currentX = 0;
	/**
	 * Copied from the on bitmap in init, so these never follow the size the layout offers the
	 * view.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int btnWidth = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSwitchChangedListener listener = null;
	
	/**
	 * The knob's inset from the track edge; init sets both to the vertical gap, so the left and
	 * top margins match.
	 */
	private int btnLeft = 0;
	private int btnTop = 0;
	// Touched only on the UI thread; frames from an older slide task are dropped.
	private int animGeneration = 0;

	public HJSwitchBgView(Context context) {
		this(context, null);
	}

	public HJSwitchBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HJSwitchBgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		Resources resources = getResources();
		bitmapOn = BitmapFactory.decodeResource(resources, R.mipmap.switch_on);	
		bitmapOff = BitmapFactory.decodeResource(resources, R.mipmap.switch_off);
		bitmapBtn = BitmapFactory.decodeResource(resources, R.mipmap.switch_btn);
		viewWidth = bitmapOn.getWidth();
		viewHeight = bitmapOn.getHeight();
		btnWidth = bitmapBtn.getWidth();
		

		// Centres the knob vertically: for example, a 40 px track and a 32 px knob give (40 - 32)
		// / 2 = 4.
		btnTop = (bitmapOn.getHeight() - bitmapBtn.getHeight()) / 2;
		
		
		btnLeft = btnTop;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Whatever size the caller asks for is replaced by the bitmap size before the parent sees
		// the params.
		params.width = viewWidth;
		params.height = viewHeight;
		super.setLayoutParams(params);
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Jumps straight to the end state, with no animation and no listener call.
	 */
	public void setStatus(boolean on) {
		status = on ? STATUS_ON : STATUS_OFF;
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int)event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Holds x within 0..124. Each change posts a one-frame task and moves downX along, so
			// the next move is compared with the last drawn position rather than with the first
			// touch.
			currentX = Math.max((int)event.getX(), 0);
			currentX = Math.min(currentX, 124);
			if(downX != currentX) {
				isDragging = true;
				// Creating the task bumps animGeneration, so frames still queued by earlier move
				// tasks are dropped.
				SlideAnimTask task = new SlideAnimTask(downX, currentX, 0);
				new Thread(task).start();
				downX = currentX;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel settles a drag like a release but never toggles.
			if(!isDragging) break;
		case MotionEvent.ACTION_UP:
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(!isDragging) {
				int from, to;
				// A tap flips the state: 0 becomes 1, 1 becomes 0, and 2 becomes 1. The slide then
				// runs from the old side to the new one; for example, turning on animates from 10
				// to 62.
				status = Math.abs(status - 1);
				from = (status == STATUS_OFF) ? 62 : 10;
				to   = (status == STATUS_OFF) ? 10 : 62;
				
				SlideAnimTask task = new SlideAnimTask(from, to, 1);
				new Thread(task).start();
			} else {
				int curX = (int)event.getX();
				// After a drag the side comes from the release point, not from the last drawn
				// knob: past half the view width means on. Bumping animGeneration discards any
				// queued move frame so it cannot overwrite this result.
				status = (curX > viewWidth / 2) ? STATUS_ON : STATUS_OFF;
				animGeneration++;
				invalidate();
				isDragging = false;
			}
			
			// For a tap, the listener gets the target status at once, before any animation frame
			// arrives.
			if(listener != null)
				listener.onSwitchChanged(this, status);
			
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private class SlideAnimTask implements Runnable {
		private int startX;
		private int endX;
		private int mode;
		private int generation;
		/**
		 * @param mode 0: slide once
		 * 			   1: slide more than once
		 **/
		public SlideAnimTask(float from, float to, int mode) {
			this.startX = (int)from;
			this.endX = (int)to;
			this.mode = mode;
			// Tasks are created from onTouchEvent on the UI thread, so this increment stays
			// ordered with the check in postFrame.
			this.generation = ++animGeneration;
		}

		private void postFrame(final int x, final int newStatus) {
			post(new Runnable() {
				@Override public void run() {
					// Only the newest task may update the view; a frame from a superseded task
					// returns without touching any state.
					if(generation != animGeneration) return;
					currentX = x;
					status = newStatus;
					invalidate();
				}
			});
		}

		@Override public void run() {
			// Steps are 5 px every 10 ms. From 10 to 62 the loop posts 15, 20, ... 55 (nine
			// frames) and stops at 60, which is within 5 of 62; the last frame then lands exactly
			// on 62.
			int len = (endX > startX) ? 5 : -5;

			if(mode == 0) {
				postFrame(endX, STATUS_SLIDING);
			} else {
				Log.d(TAG, "start Animation: [ " + startX + " , " + endX + " ]");
				int tempX = startX + len;
				while(Math.abs(tempX - endX) > 5) {
					postFrame(tempX, STATUS_SLIDING);
					
					tempX += len;
					
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// The final frame sets a settled status, so onDraw leaves the sliding branch.
				postFrame(endX, (endX > 35) ? STATUS_ON : STATUS_OFF);
			}
		}
	}

	@SuppressLint("DrawAllocation") @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setTextSize(14);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		
		int save, sc;
		if(status == STATUS_OFF) {
			drawBitmapRect(canvas, null, null, bitmapOff);
			drawButtonOff(canvas, bitmapBtn);
			paint.setColor(Color.rgb(105, 105, 105));

			canvas.translate(bitmapBtn.getWidth(), 0);
			
		} else if(status == STATUS_ON) {
			drawBitmapRect(canvas, null, null, bitmapOn);
			
			save = canvas.save();
			// Shifts the knob to the right end with the same inset as on the left. With an example
			// width of 60, knob of 20 and inset of 4, the shift is 32 and the knob spans 36 to 56,
			// leaving 4 px on the right.
			canvas.translate(bitmapOn.getWidth() - bitmapBtn.getWidth() - btnLeft * 2, 0);
			drawButtonOn(canvas, bitmapBtn);
			paint.setColor(Color.WHITE);
			canvas.restoreToCount(save);
		} else {
			// A sliding frame resolves status to on or off by whether currentX is past 35, so
			// status never stays 2 after a draw.
			status = (currentX > 35) ? STATUS_ON : STATUS_OFF;
			if(status == STATUS_ON) {
				// The track is drawn in two pieces, 0..currentX and currentX..viewWidth shifted
				// back into place, which together cover the whole bitmap.
				drawBitmapRect(canvas, new Rect(0, 0, currentX, viewHeight), new Rect(0, 0, currentX, viewHeight), bitmapOn);
				paint.setColor(Color.WHITE);
				save = canvas.save();
				canvas.translate(currentX, 0);
				drawBitmapRect(canvas, new Rect(currentX, 0, viewWidth, viewHeight), new Rect(0, 0, viewWidth - currentX, viewHeight), bitmapOn);
			} else { //(status == STATUS_OFF)
				drawBitmapRect(canvas, new Rect(0, 0, currentX, viewHeight), new Rect(0, 0, currentX, viewHeight), bitmapOff);
				paint.setColor(Color.WHITE);
				save = canvas.save();
				canvas.translate(currentX, 0);
				drawBitmapRect(canvas, new Rect(currentX, 0, viewWidth, viewHeight), new Rect(0, 0, viewWidth - currentX, viewHeight), bitmapOff);
			}
			canvas.restoreToCount(save);
			
			sc = canvas.save();
			canvas.clipRect(currentX, 0, viewWidth, viewHeight);
			canvas.translate(btnWidth, 0);
			paint.setColor(Color.rgb(105, 105, 105));
			canvas.restoreToCount(sc);
			
			sc = canvas.save();
			// Centres the knob on currentX without the edge inset used by the settled states.
			canvas.translate(currentX - btnWidth /2, 0);
			drawButtonTop(canvas, bitmapBtn);
			canvas.restoreToCount(sc);
		}
	}
	
	public void drawBitmapRect(Canvas canvas, Rect s, Rect d, Bitmap bmp) {
		// A null source draws the whole bitmap; a null destination is replaced by the bitmap's own
		// bounds at the origin.
		canvas.drawBitmap(bmp, s, d == null ? new Rect(0, 0, bmp.getWidth(), bmp.getHeight()) : d, new Paint());
	}
	
	public void drawButtonTop(Canvas canvas, Bitmap btn) {
		canvas.drawBitmap(btn, new Rect(0, 0, btn.getWidth(), btn.getHeight()), 
				new Rect(0, btnTop, btn.getWidth(), btnTop + btn.getHeight()), new Paint());
	}
	
	public void drawButtonOn(Canvas canvas, Bitmap btn) {
		// Draws at the inset position in the current canvas coordinates. Where the knob lands
		// depends only on the caller's translation, which is all that separates on from off.
		canvas.drawBitmap(btn, new Rect(0, 0, btn.getWidth(), btn.getHeight()), 
			new Rect(btnLeft, btnTop, btnLeft + btn.getWidth(), btnTop + btn.getHeight()), new Paint());
	}
	
	public void drawButtonOff(Canvas canvas, Bitmap btn) {
		canvas.drawBitmap(btn, new Rect(0, 0, btn.getWidth(), btn.getHeight()), 
			new Rect(btnLeft, btnTop, btnLeft + btn.getWidth(), btnTop + btn.getHeight()), new Paint());
	}
}
