/*
 * Draws the image through a matrix made of two parts: baseMatrix fits the drawable into the view,
 * and zoomMatrix holds the user's zoom and pan on top of it. The scale detector and the double tap
 * change zoom through zoomBy, and one-finger scrolls translate zoomMatrix. Every change goes
 * through applyMatrix, which also reports when the image enters or leaves the zoomed state. A new
 * bitmap or a size change resets both parts.
 */
package com.calrezo.module.news.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片。The image is fitted to the view; two fingers zoom it (1x to 4x), a double tap
 * toggles between 1x and 2x, and one finger moves a zoomed image. Whenever the image changes
 * between fitted and zoomed, the listener hears onNoScrollChanged(true) (zoomed: the pager must
 * not page) or onNoScrollChanged(false).
 */
public class HJTouchImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Total zoom held in zoomMatrix, kept between MIN_SCALE and MAX_SCALE by zoomBy.
     */
    private float scale = 1f;
    private boolean zoomed = false;
    private TouchImageListener listener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public HJTouchImageView(Context context) {
        super(context);
        init(context);
    }

    public HJTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HJTouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Example: at 1x the target is 2 and the factor 2; at 3x the target is 1 and the
                // factor 1/3, which zoomBy turns into a reset.
                float target = scale > MIN_SCALE ? MIN_SCALE : 2f;
                zoomBy(target / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > MIN_SCALE) {
                    // distanceX and distanceY are the previous point minus the current one, so the
                    // image is moved by their negatives to follow the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                    return true;
                }
                // At 1x a scroll is not consumed and the image stays put.
                return false;
            }
        });
    }

    /** 设置缩放状态监听 */
    public void setListener(TouchImageListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always true, so the view keeps receiving the rest of each gesture for both detectors.
        return true;
    }

    /** 缩放到适应控件大小，回到1倍 */
    private void resetZoom() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        zoomMatrix.reset();
        scale = 1f;
        // Before layout, or with no drawable or no intrinsic size, baseMatrix stays identity and
        // the image draws at its own size from the top-left.
        if (d != null && getWidth() > 0 && getHeight() > 0
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Example: at 3.5x a pinch factor of 1.5 would give 5.25, which clamps to 4, so the
        // applied factor becomes 4 / 3.5, about 1.14.
        float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        factor = newScale / scale;
        scale = newScale;
        if (scale == MIN_SCALE) {
            // Back at 1x the pan is dropped too, so the image returns exactly to its fitted place.
            zoomMatrix.reset();
        } else {
            zoomMatrix.postScale(factor, factor, focusX, focusY);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies the zoom after the fit, so focus points and pans are in view
        // coordinates.
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
        boolean nowZoomed = scale > MIN_SCALE;
        // The listener hears only changes of state, not every zoom step.
        if (nowZoomed != zoomed) {
            zoomed = nowZoomed;
            if (listener != null) {
                listener.onNoScrollChanged(zoomed);
            }
        }
    }

    /** 缩放状态回调 */
    public interface TouchImageListener {
        /** noScroll为true时图片已放大，外层不能翻页 */
        void onNoScrollChanged(boolean noScroll);
    }
}
