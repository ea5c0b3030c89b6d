// Stand-in for the AMap SDK: the map view, a plain View that draws a flat background in the
// colour of the map type and hands taps and drags to its AMap. onSaveInstanceState stores the
// camera in the bundle and onCreate puts it back; onDestroy stops the map.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends View {
    private static final String STATE_KEY = "com.amap.api.maps.MapView.camera";

    private final int touchSlop;
    private AMap map;
    private boolean resumed;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_KEY);
        if (c != null && c.length == 5) {
            getMap().restoreCamera(new CameraPosition(new LatLng(c[0], c[1]),
                    (float) c[2], (float) c[3], (float) c[4]));
        }
    }

    public void onResume() {
        resumed = true;
        invalidate();
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        if (map != null) {
            map.destroy();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState != null && map != null) {
            CameraPosition c = map.getCamera();
            outState.putDoubleArray(STATE_KEY, new double[] {c.target.latitude, c.target.longitude,
                    c.zoom, c.tilt, c.bearing});
        }
    }

    /**
     * Fills the view with one flat colour picked by map type or custom style, unlike the AMap
     * MapView, which renders map tiles; nothing else is drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int type = map == null ? AMap.MAP_TYPE_NORMAL : map.mapType;
        if (type == AMap.MAP_TYPE_SATELLITE) {
            canvas.drawColor(0xFF2F4A32);
        } else if (type == AMap.MAP_TYPE_NIGHT || (map != null && map.customStyleEnabled)) {
            canvas.drawColor(0xFF1C2535);
        } else {
            canvas.drawColor(0xFFF2EFE9);
        }
    }

    /**
     * Follows one pointer only: a move past the touch slop drags the camera and a release without
     * a drag is a tap, while the pinch and rotate gestures of the AMap MapView are not handled
     * here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    getMap().dragBy(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    getMap().dragEnd();
                } else {
                    getMap().click(x, y);
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    getMap().dragEnd();
                }
                return true;
            default:
                return true;
        }
    }
}
