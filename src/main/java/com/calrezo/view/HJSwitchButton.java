/*
 * Draws an on/off switch from three bitmaps and changes its state by tap or drag. Touch input sets
 * either a drag position (touchX) or starts a ValueAnimator that feeds animatedX, and onDraw
 * renders the track and knob from whichever one the current state uses. At the end of a drag or an
 * animation, the listener receives the settled state.
 */
package com.calrezo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.example.hjtoolslibrary.R;
import com.calrezo.tools.Logger;

public class HJSwitchButton extends View {

    private static final String TAG = "HJSwitchButton";
    private static final String EVENT_ON_TOUCH = "onTouchEvent";

    /**
     * True while a toggle animation runs. It blocks a second toggle and lets a drag cancel the
     * animator.
     */
    private boolean animating = false;
    /**
     * Set once the finger moves more than 10 px in a gesture, and cleared on each ACTION_DOWN.
     */
    private boolean dragged = false;

    private Context context;
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    public static final int STATE_DRAGGING = 2;
    /**
     * The listener receives only STATE_ON or STATE_OFF. DRAGGING and ANIMATING are internal
     * drawing modes.
     */
    public static final int STATE_ANIMATING = 3;

    private OnSwitchChangedListener listener = null;
    private int state = STATE_OFF;

    // Background image
    private Bitmap onBitmap;
    private Bitmap offBitmap;
    /**
     * The track size is taken from the on bitmap, and the off bitmap is drawn through the same
     * rectangle.
     */
    private int trackWidth = 0;
    private int trackHeight = 0;

    // Button image
    private Bitmap buttonBitmap;
    private int buttonWidth = 0;

    /**
     * Both paddings equal half the height gap between track and knob, so the knob sits equally
     * inset on the left, top and right.
     */
    private int paddingX = 0;
    private int paddingY = 0;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Rect trackRect;
    /**
     * The last dragged x in view pixels. It also decides the final state when the finger lifts.
     */
    private int touchX;
    /**
     * Holds the canvas save count so drawButton can undo its own translate.
     */
    private int saveCount;

    private int downX;
    private long downTime;
    private long upTime;
    private int moveX;
    private int startState;
    private int startX;
    private int endX;

    private ValueAnimator animator;

    /**
     * The current value from the toggle animator, running from 0 to trackWidth or back.
     */
    private int animatedX;
    public HJSwitchButton(Context context) {
        super(context);
        this.context = context;
        initBitmaps();
    }

    public HJSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBitmaps();
    }

    public HJSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initBitmaps();
    }

    /**
     * Example: with a 100x40 track and a 30x30 knob, paddingY = (40-30)/2 = 5 and paddingX = 5.
     * The on position's left edge is then 100-5-30 = 65.
     */
    private void initBitmaps() {
        onBitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.switch_on)).getBitmap();
        offBitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.switch_off)).getBitmap();
        buttonBitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.switch_btn)).getBitmap();
        trackWidth = onBitmap.getWidth();
        trackHeight = onBitmap.getHeight();
        buttonWidth = buttonBitmap.getWidth();
        paddingY = (onBitmap.getHeight() - buttonBitmap.getHeight()) / 2;
        paddingX = paddingY;
        trackRect = new Rect(0, 0, trackWidth, trackHeight);
    }

    /**
     * Only sets the state. It does not call invalidate or the listener, so the change shows at the
     * next redraw.
     */
    public void setStatus(boolean isOn) {
        if (isOn) {
            state = STATE_ON;
        } else {
            state = STATE_OFF;
        }
    }

    /**
     * 使layout自适应图片大小
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Any width and height passed in are overwritten with the track bitmap size.
        params.width = trackWidth;
        params.height = trackHeight;
        super.setLayoutParams(params);
        Logger.log(TAG, "setLayoutParams()" + "  params.width == " + params.width + "  params.height == " + params.height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.log(TAG, "onMeasure()" + "  widthMeasureSpec ==" + widthMeasureSpec + "  heightMeasureSpec == " + heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.log(TAG, "onSizeChanged()" + "  w == " + w + "  h == " + h + "  oldw == " + oldw + "  oldh == " + oldh);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        Logger.log(TAG, "layout()" + "  l == " + l + "  t == " + t + "  r == " + r + "  b == " + b);
    }

    /**
     * 在drawBitmap时，第二个参数是要绘制的bitmap的区域，第三个参数是bitmap将要绘制的画布的区域
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == STATE_OFF) {
            canvas.drawBitmap(offBitmap, trackRect, trackRect, paint);
            drawButton(canvas, paddingX, paddingY, 0, buttonWidth);
        } else if (state == STATE_ON) {
            canvas.drawBitmap(onBitmap, trackRect, trackRect, paint);
            drawButton(canvas, trackWidth - paddingX - buttonWidth, trackHeight - paddingY - buttonWidth, 0, buttonWidth);

        } else if (state == STATE_ANIMATING) {
            // The knob follows animatedX only while it fits inside the padded track. With the
            // example sizes that is 20 to 80. Outside that range it is drawn at the nearer end. In
            // both cases the track is split at animatedX, with the on image on the left and the
            // off image on the right.
            if (animatedX >= paddingX + buttonWidth / 2 && animatedX <= trackWidth - paddingX - buttonWidth / 2) {
                canvas.drawBitmap(onBitmap, new Rect(0, 0, animatedX, trackHeight), new Rect(0, 0, animatedX, trackHeight), paint);
                canvas.drawBitmap(offBitmap, new Rect(animatedX, 0, trackWidth, trackHeight), new Rect(animatedX, 0, trackWidth, trackHeight), paint);
                // drawButton is not translated horizontally here, so the button's centre lands at
                // animatedX.
                drawButton(canvas, 0, paddingY, animatedX - buttonWidth / 2, animatedX + buttonWidth / 2);
            } else {
                canvas.drawBitmap(onBitmap, new Rect(0, 0, animatedX, trackHeight), new Rect(0, 0, animatedX, trackHeight), paint);
                canvas.drawBitmap(offBitmap, new Rect(animatedX, 0, trackWidth, trackHeight), new Rect(animatedX, 0, trackWidth, trackHeight), paint);
                if (animatedX < paddingX + buttonWidth / 2) {
                    drawButton(canvas, paddingX, paddingY, 0, buttonWidth);
                } else {
                    drawButton(canvas, trackWidth - paddingX - buttonWidth, trackHeight - paddingY - buttonWidth, 0, buttonWidth);
                }
            }
        } else if (state == STATE_DRAGGING) {
            // Same split as the animation: at or below paddingX + half the knob, the switch is
            // drawn fully off, and at or above the mirrored bound it is drawn fully on.
            if (touchX <= paddingX + buttonWidth / 2) {
                canvas.drawBitmap(offBitmap, trackRect, trackRect, paint);
                drawButton(canvas, paddingX, paddingY, 0, buttonWidth);
            } else if (touchX >= trackWidth - paddingX - buttonWidth / 2) {
                canvas.drawBitmap(onBitmap, trackRect, trackRect, paint);
                drawButton(canvas, trackWidth - paddingX - buttonWidth, trackHeight - paddingY - buttonWidth, 0, buttonWidth);
            } else {
                canvas.drawBitmap(onBitmap, new Rect(0, 0, touchX, trackHeight), new Rect(0, 0, touchX, trackHeight), paint);
                canvas.drawBitmap(offBitmap, new Rect(touchX, 0, trackWidth, trackHeight), new Rect(touchX, 0, trackWidth, trackHeight), paint);
                drawButton(canvas, 0, paddingY, touchX - buttonWidth / 2, touchX + buttonWidth / 2);
            }
        }
    }

    /**
     * translateX/Y move the canvas, and left/right place the knob inside that shifted space. Ends
     * are drawn by translating, while drag and animation positions pass an absolute span with no x
     * shift.
     */
    private void drawButton(Canvas canvas, int translateX, int translateY, int left, int right) {
        saveCount = canvas.save();
        canvas.translate(translateX, translateY);
        canvas.drawBitmap(buttonBitmap, new Rect(0, 0, buttonWidth, buttonWidth), new Rect(left, 0, right, buttonWidth), paint);
        canvas.restoreToCount(saveCount);
    }

    /**
     * 短按时以动画切换开关；拖动时按钮跟随手指，抬起时按位置在左半或右半决定开关状态
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A drag starts once the finger moves more than 10 px from the down point. A release
        // without a drag toggles only within 200 ms of the down; slower presses change nothing.
        // A cancel settles a drag like a release but never toggles. Other actions are ignored,
        // and returning true keeps the whole gesture coming here.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) e.getX();
                downTime = System.currentTimeMillis();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move past the threshold calls startDrag, which copies moveX to touchX and
                // redraws.
                moveX = (int) e.getX();
                if (dragged) {
                    startDrag();
                } else {
                    if (Math.abs(moveX - downX) > 10) {
                        dragged = true;
                        startDrag();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    upTime = System.currentTimeMillis();
                    if (e.getAction() == MotionEvent.ACTION_UP && upTime - downTime <= 200) {
                        toggle();
                    }
                } else {
                    // A drag settles by which half the finger ended in, so x = 50 on a 100 px
                    // track means off. The listener is told even when the state did not change.
                    if (touchX <= trackWidth / 2) {
                        state = STATE_OFF;
                        invalidate();
                    } else {
                        state = STATE_ON;
                        invalidate();
                    }
                    if (listener != null) {
                        listener.onSwitchChanged(this, state);
                    }
                }
                break;
        }
        return true;
    }

    private void startDrag() {
        // Starting a drag mid-animation cancels the animator and clears the flag, so a later tap
        // can toggle again.
        if (animating) {
            animator.cancel();
            animating = false;
        }
        state = STATE_DRAGGING;
        touchX = moveX;
        invalidate();
    }

    public interface OnSwitchChangedListener {
        void onSwitchChanged(HJSwitchButton s, int state);
    }

    public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
        this.listener = listener;
    }



    /**
     * 点击切换
     */
    public void toggle() {
        // Calls made while an animation is running are ignored.
        if (!animating) {
            animating = true;
            startState = state;
            // The animator runs over the full track width, not just the knob's travel, so onDraw
            // clamps the knob near the ends.
            if (state == STATE_OFF) {
                startX = 0;
                endX = trackWidth;
            } else if (state == STATE_ON) {
                startX = trackWidth;
                endX = 0;
            }
            state = STATE_ANIMATING;
            animator = ValueAnimator.ofInt(startX, endX);
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    animatedX = (int) valueAnimator.getAnimatedValue();
                    // The final state is the opposite of startState, and it is set only on the
                    // frame whose value equals endX.
                    if ((int) valueAnimator.getAnimatedValue() == endX) {
                        state = startState == STATE_OFF ? STATE_ON : STATE_OFF;
                        if (listener != null) {
                            listener.onSwitchChanged(HJSwitchButton.this, state);
                        }
                        animating = false;
                    }
                    invalidate();
                }
            });
            animator.start();
        }
    }
}
