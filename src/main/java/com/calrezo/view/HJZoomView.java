/*
 * Image view that fits its drawable once, on the first layout, and then handles pinch zoom, drag
 * and double tap by editing one Matrix. That matrix is pushed to the view with setImageMatrix
 * after each change. The fitting scale found in onGlobalLayout becomes minScale, with midScale at
 * twice and maxScale at four times that value. onTouch passes each event to the GestureDetector
 * first, then to the ScaleGestureDetector, then pans by the movement of the averaged finger
 * position. A double tap posts a ZoomAnimator that steps the scale every 16 ms, and isAnimating
 * blocks a second one until it finishes.
 */
package com.calrezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class HJZoomView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * May be null; every callback checks it before calling.
     */
    private ZoomListener listener;
    /**
     * All three stay 0 until the first layout that finds a drawable sets them.
     */
    private float minScale; //初始最小缩放
    private float maxScale;  //最大放大比例
    private float midScale;  //双击放大比例

    private ScaleGestureDetector scaleDetector; //onScaleListen
    private GestureDetector gestureDetector;  //onDoubleTapListen
    //矩阵
    private Matrix imageMatrix = new Matrix();
    //缩放事件时的中心点坐标，和上次的pointerCount
    private int lastPointerCount;
    private float lastFocusX;
    private float lastFocusY;
    //拖动时是否允许横向/纵向移动
    private boolean canScrollX;
    private boolean canScrollY;
    //记录第一次布局
    private boolean initialized;
    //拖动的最小距离，以及是否已开始拖动
    private int touchSlop;
    private boolean dragStarted = false;
    private RectF matrixBounds;
    /**
     * Set true when a double tap posts a ZoomAnimator, and false when that animator reaches its
     * target.
     */
    private Boolean isAnimating = false;

    public HJZoomView(Context context) {
        this(context, null);
    }

    public HJZoomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public HJZoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.scaleDetector = new ScaleGestureDetector(context, this);
        this.setOnTouchListener(this);
        // The double-tap slop in pixels is used as the drag threshold; isDragBeyondSlop compares
        // it with straight-line distance.
        touchSlop = ViewConfiguration.get(context).getScaledDoubleTapSlop();
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                Log.i("onLongPress", "onLongPress == 1");
                if (listener != null) {
                    listener.onLongPress2();
                }
                super.onLongPress(e);
            }

            // Fires only after the double-tap timeout passes with no second tap, so a double tap
            // is never also reported as a single tap.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onSingleTap();
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                Log.i("ZoomView", "onDoubleTap");
                if (!isAnimating) {
                    float x = event.getX();
                    float y = event.getY();
                    // For example, with minScale 0.5, midScale is 1.0. A tap below 1.0 zooms to
                    // 1.0 about the tap point; anything else zooms back to 0.5.
                    if (getScale() < midScale) {
                        postDelayed(new ZoomAnimator(midScale, x, y), 16);
                        isAnimating = true;
                    } else {
                        postDelayed(new ZoomAnimator(minScale, x, y), 16);
                        isAnimating = true;
                    }
                }
                // Returning true makes the detector report the event as handled, so onTouch
                // returns early for it.
                return true;
            }
        });
    }

    public void setListener(ZoomListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on each attach and removed on detach, so layout passes reach onGlobalLayout
        // only while attached.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // The fit runs once. With no drawable the method returns before initialized is set, so the
        // fit is tried again on a later layout.
        if (!initialized) {
            int width = getWidth();
            int height = getHeight();
            Drawable drawable = getDrawable();

            if (drawable == null)
                return;

            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();

            float scale = 1;

            // A side that only exceeds the view in width fits to width. One that only exceeds in
            // height fits to height. Both larger or both smaller use the smaller ratio. Example:
            // 2000x1000 in a 1000x1500 view gives 0.5. If one side equals the view's and the other
            // does not exceed it, the scale can stay 1.
            if (intrinsicWidth > width && intrinsicHeight <= height) {
                scale = width * 1.0f / intrinsicWidth;
            }

            if (intrinsicWidth <= width && intrinsicHeight > height) {
                scale = height * 1.0f / intrinsicHeight;
            }

            // Both sides smaller also takes the smaller ratio, which enlarges the image. For
            // example, 500x300 in a 1000x1500 view gives min(2, 5) = 2.
            if ((intrinsicWidth > width && intrinsicHeight > height)
                    || (intrinsicWidth < width && intrinsicHeight < height)) {
                scale = Math.min(width * 1.0f / intrinsicWidth, height * 1.0f / intrinsicHeight);
            }
            minScale = scale;

            maxScale = minScale * 4;
            midScale = minScale * 2;

            // Moves the drawable's centre to the view's centre, then scales about that centre. For
            // example, 2000x1000 in 1000x1500 gives dx -500 and dy 250; scaling by 0.5 about (500,
            // 750) leaves a 1000x500 image centred.
            int dx = getWidth() / 2 - intrinsicWidth / 2;
            int dy = getHeight() / 2 - intrinsicHeight / 2;

            imageMatrix.postTranslate(dx, dy);
            imageMatrix.postScale(scale, scale, width / 2, height / 2);
            setImageMatrix(imageMatrix);
        }
        initialized = true;
    }

    /**
     * Only MSCALE_X is read. Every change here is a uniform scale or a translation, so that one
     * value is the current zoom.
     */
    public float getScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();

        if (getDrawable() == null)
            return true;

        // Scales only when zooming in below maxScale or out above minScale. The factor is clamped
        // so the result lands on the bound: at scale 1.8 with max 2.0, a factor of 1.2 becomes 2.0
        // / 1.8 ≈ 1.11.
        if ((scale < maxScale && scaleFactor > 1.0f) || (scale > minScale && scaleFactor < 1.0f)) {

            if (scale * scaleFactor < minScale) {
                scaleFactor = minScale / scale;
            }

            if (scale * scaleFactor > maxScale) {
                scaleFactor = maxScale / scale;
            }

            imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            // Scaling about the finger focus can open gaps at the edges; centerImage removes them
            // before the matrix is applied.
            centerImage();
            setImageMatrix(imageMatrix);
        }
        return true;
    }

    /**
     * Maps the drawable's intrinsic bounds through the matrix to give its on-screen rectangle.
     * With no drawable it stays empty.
     */
    private RectF getMatrixRectF() {
        Matrix matrix = imageMatrix;
        RectF rectF = new RectF();
        Drawable d = getDrawable();
        if (null != d) {
            rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }
        return rectF;
    }

    /**
     * When the image is at least as large as the view on an axis, a gap at either edge is pulled
     * shut. When it is smaller, it is centred. For example, in a 1000 wide view, a 600 wide image
     * at 100..700 gets deltaX 500 - 700 + 300 = 100 and moves to 200..800.
     */
    private void centerImage() {
        float deltaX = 0;
        float deltaY = 0;

        RectF rectF = getMatrixRectF();

        int width = getWidth();
        int height = getHeight();

        if (rectF.width() >= width) {
            if (rectF.left > 0) {
                deltaX = -rectF.left;
            }
            if (rectF.right < width) {
                deltaX = width - rectF.right;
            }
        }

        if (rectF.height() >= height) {
            if (rectF.top > 0) {
                deltaY = -rectF.top;
            }
            if (rectF.bottom < height) {
                deltaY = height - rectF.bottom;
            }
        }

        if (rectF.width() < width) {
            deltaX = width / 2f - rectF.right + rectF.width() / 2f;
        }

        if (rectF.height() < height) {
            deltaY = height / 2f - rectF.bottom + rectF.height() / 2f;
        }

        imageMatrix.postTranslate(deltaX, deltaY);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // An event the gesture detector reports as handled, such as the second tap of a double
        // tap, skips scaling and panning.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        scaleDetector.onTouchEvent(event);
        float x = 0;
        float y = 0;
        //拿到手指数量
        int pointerCont = event.getPointerCount();
        // Averages all pointer positions, so a two-finger gesture pans by the motion of its
        // midpoint.
        for (int i = 0; i < pointerCont; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }

        //目前拿到中心点坐标
        x /= pointerCont;
        y /= pointerCont;
        //手指数量变化时，重置上次的中心点
        if (lastPointerCount != pointerCont) {
            // Without this reset, the average would jump when a finger is added or lifted, and the
            // next move would pan by that jump.
            lastFocusX = x;
            lastFocusY = y;
        }

        lastPointerCount = pointerCont;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            Log.i("ZoomView", "ACTION_DOWN");
            break;
        // ACTION_UP falls through to ACTION_CANCEL, so both clear the pointer count and end the
        // drag.
        case MotionEvent.ACTION_UP:
            Log.i("ZoomView", "ACTION_UP");
        case MotionEvent.ACTION_CANCEL:
            Log.i("ZoomView", "ACTION_CANCEL");
            lastPointerCount = 0;
            dragStarted = false;
            break;
        case MotionEvent.ACTION_MOVE:
            Log.i("ZoomView", "ACTION_MOVE");
            float dx = x - lastFocusX;
            float dy = y - lastFocusY;
            // lastFocus is updated on every move, so the slop is tested against the movement since
            // the previous event, not since the finger went down. Once set, dragStarted stays true
            // until up or cancel.
            if (!dragStarted) {
                dragStarted = isDragBeyondSlop(dx, dy);
            }

            //超过拖动临界值后才拖动
            if (dragStarted) {
                RectF rectF = getMatrixRectF();
                if (getDrawable() != null) {
                    canScrollX = canScrollY = true;
                    // An axis on which the image is smaller than the view stays locked and is also
                    // skipped by clampToEdges, so it stays where centerImage put it.
                    if (rectF.width() < getWidth()) {
                        dx = 0;
                        canScrollX = false;
                    }

                    if (rectF.height() < getHeight()) {
                        dy = 0;
                        canScrollY = false;
                    }

                    imageMatrix.postTranslate(dx, dy);
                    // Undoes any part of the pan that opened a gap at an edge.
                    clampToEdges();
                    setImageMatrix(imageMatrix);
                }
            }
            lastFocusX = x;
            lastFocusY = y;
            break;
        }

        return true;
    }

    /**
     * Works like the edge part of centerImage, but only on axes flagged scrollable, and never
     * centres. For example, a left edge at 30 gives dx -30.
     */
    private void clampToEdges() {
        float dx = 0;
        float dy = 0;

        RectF rectF = getMatrixRectF();
        int width = getWidth();
        int height = getHeight();

        if (rectF.top > 0 && canScrollY) {
            dy = -rectF.top;
        }
        if (rectF.bottom < height && canScrollY) {
            dy = height - rectF.bottom;
        }

        if (rectF.left > 0 && canScrollX) {
            dx = -rectF.left;
        }

        if (rectF.right < width && canScrollX) {
            dx = width - rectF.right;
        }
        imageMatrix.postTranslate(dx, dy);
    }

    /**
     * Uses straight-line distance. With touchSlop 100, a move of (60, 80) measures exactly 100 and
     * does not start a drag.
     */
    private boolean isDragBeyondSlop(float dx, float dy) {
        if (Math.sqrt(dx * dx + dy * dy) > touchSlop)
            return true;
        return false;
    }

    /**
     * Multiplies the scale by 1.07 or 0.93 about the tap point every 16 ms until it reaches or
     * passes the target, then corrects it exactly. From 0.5 to 1.0 this takes 11 steps, reaching
     * about 1.052.
     */
    private class ZoomAnimator implements Runnable {
        private final float zoomInFactor = 1.07f;
        private final float zoomOutFactor = 0.93f;
        private float targetScale;
        private float focusX;
        private float focusY;
        private float stepFactor;

        /**
         * The step direction is picked by comparing the current scale with the target when the
         * animator is created.
         */
        public ZoomAnimator(float scale, float focusX, float focusY) {
            targetScale = scale;
            this.focusX = focusX;
            this.focusY = focusY;
            if (getScale() < scale) {
                stepFactor = zoomInFactor;
            }
            if (getScale() > scale) {
                stepFactor = zoomOutFactor;
            }
        }

        @Override
        public void run() {
            imageMatrix.postScale(stepFactor, stepFactor, focusX, focusY);
            centerImage();
            setImageMatrix(imageMatrix);

            float scale = getScale();

            // Posts itself again while the target has not been reached in the current direction.
            if (((stepFactor > 1f) && (scale < targetScale)) || ((stepFactor < 1f) && (scale > targetScale))) {
                postDelayed(this, 16);
            } else {
                // set to target scale
                float deltaScale = targetScale / scale;
                imageMatrix.postScale(deltaScale, deltaScale, focusX, focusY);
                centerImage();
                setImageMatrix(imageMatrix);
                // Clearing the flag lets the next double tap start a new animation.
                isAnimating = false;
            }
        }
    }

    /**
     * Both callbacks come from the GestureDetector during touch handling: onSingleTap after a
     * confirmed single tap, onLongPress2 on a long press.
     */
    public interface ZoomListener {
        void onSingleTap();
        void onLongPress2();
    }

}
