/*
 * Follows two touch pointers and, on each move, reports in degrees how far the line between them
 * has turned since the previous move. onTouchEvent records the first pointer on ACTION_DOWN and
 * the second on ACTION_POINTER_DOWN. On each ACTION_MOVE with both pointers present, it computes
 * the change, stores it in angle and calls the listener, which reads the value through getAngle.
 * The first move after either pointer goes down reports 0 and only sets the baseline.
 */
package com.calrezo.module.merchant.promotemanage.view;

import android.support.annotation.NonNull;
import android.view.MotionEvent;

/**
 * @Description: 旋转
 */

public class RotationGestureDetector {
  private static final int INVALID_POINTER_ID = -1;
  /**
   * Positions from the last processed move, which serve as the baseline for the next angle.
   */
  private float prevX1, prevY1, prevX2, prevY2;
  private boolean firstEvent;
  private RotationListener listener;

  /**
   * Indexes into the event's pointer arrays, or INVALID_POINTER_ID (-1) while that finger is not
   * tracked.
   */
  private int pointerIndex1;
  private int pointerIndex2;
  private float angle;

  public RotationGestureDetector(RotationListener listener) {
    this.listener = listener;
    pointerIndex1 = INVALID_POINTER_ID;
    pointerIndex2 = INVALID_POINTER_ID;
  }

  public float getAngle() {
    return angle;
  }

  public boolean onTouchEvent(@NonNull MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        prevX1 = event.getX();
        prevY1 = event.getY();
        pointerIndex1 = event.findPointerIndex(event.getPointerId(0));
        angle = 0;
        firstEvent = true;
        break;

      case MotionEvent.ACTION_POINTER_DOWN:
        // These coordinates are never used for an angle, because firstEvent makes the next move
        // overwrite them first.
        prevX2 = event.getX();
        prevY2 = event.getY();
        pointerIndex2 = event.findPointerIndex(event.getPointerId(event.getActionIndex()));
        angle = 0;
        firstEvent = true;
        break;

      case MotionEvent.ACTION_MOVE:
        if (pointerIndex1 != INVALID_POINTER_ID
                && pointerIndex2 != INVALID_POINTER_ID
                && event.getPointerCount() > pointerIndex2) {
          float nextX1 = event.getX(pointerIndex1);
          float nextY1 = event.getY(pointerIndex1);
          float nextX2 = event.getX(pointerIndex2);
          float nextY2 = event.getY(pointerIndex2);
          if (firstEvent) {
            angle = 0;
            firstEvent = false;
          } else {
            // Pointer 2 is passed before pointer 1 for both the old and the new positions, so each
            // line is measured from pointer 1 toward pointer 2.
            calculateAngle(prevX2, prevY2, prevX1, prevY1, nextX2, nextY2, nextX1, nextY1);
          }
          if (listener != null) {
            listener.onRotation(this);
          }
          prevX1 = nextX1;
          prevY1 = nextY1;
          prevX2 = nextX2;
          prevY2 = nextY2;
        }
        break;

      case MotionEvent.ACTION_POINTER_UP:
        pointerIndex2 = INVALID_POINTER_ID;
        break;

      case MotionEvent.ACTION_UP:
        pointerIndex1 = INVALID_POINTER_ID;
        break;
    }
    // Every event is reported as handled.
    return true;
  }

  //计算点（x1，y1）（x2，y2）的角度
  private float calculateAngle(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
    float angle1 = (float) Math.atan2((y1 - y2), (x1 - x2));
    float angle2 = (float) Math.atan2((y3 - y4), (x3 - x4));
    return updateAngle((float) Math.toDegrees(angle1), (float) Math.toDegrees(angle2));
  }

  private float updateAngle(float angle1, float angle2) {
    // Wraps the difference into [-180, 180]; for example, an old angle of 170 and a new angle of
    // -170 give -340, which becomes +20.
    angle = (angle2 % 360 - angle1 % 360);
    if (angle < -180.f) {
      angle += 360.0f;
    } else if (angle > 180.f) {
      angle -= 360.0f;
    }
    return angle;
  }


  public interface RotationListener {
    boolean onRotation(RotationGestureDetector rotationDetector);
  }

  /**
   * Listener that ignores every rotation and returns false.
   */
  public static class NoOpRotationListener implements RotationListener {

    @Override
    public boolean onRotation(RotationGestureDetector rotationDetector) {
      return false;
    }

  }

}
