/*
 * Turns an axis-aligned RectF into a flat array of four corner points, measures two edge lengths
 * from such an array, takes a rect's center, and finds the smallest axis-aligned rect that
 * encloses any flat x,y array. edgeLengths relies on the corner order that toCornerPoints writes:
 * top-left, top-right, bottom-right, bottom-left.
 */
package com.calrezo.module.merchant.promotemanage.view;

import android.graphics.RectF;

public class GeometryUtils {
  /**
   * Returns the 4 corner points of a rect.
   * 返回矩形的4个点
   */
  public static float[] toCornerPoints(RectF rect) {
    float[] pts = new float[8];
    pts[0] = rect.left;
    pts[1] = rect.top;
    pts[2] = rect.right;
    pts[3] = rect.top;
    pts[4] = rect.right;
    pts[5] = rect.bottom;
    pts[6] = rect.left;
    pts[7] = rect.bottom;
    return pts;
  }

  /**
   * 计算第一条边的长度 第二条边的长度
   * @param points 矩形的4个点
   */
  public static float[] edgeLengths(float[] points) {
    float[] lengths = new float[2];
    // Edge 0 runs from point 0 to point 1 (the top edge) and edge 1 from point 1 to point 2 (the
    // right edge), so a 4 by 3 rect gives {4, 3}.
    lengths[0] = (float) Math.sqrt(Math.pow(points[0] - points[2], 2) + Math.pow(points[1] - points[3], 2));
    lengths[1] = (float) Math.sqrt(Math.pow(points[2] - points[4], 2) + Math.pow(points[3] - points[5], 2));
    return lengths;
  }

  /**
   * 计算矩形的中心点
   */
  public static float[] centerPoint(RectF rect) {
    return new float[] {rect.centerX(), rect.centerY()};
  }

  /**
   * 计算最小外接矩形的大小和位置
   */
  public static RectF boundingRect(float[] points) {
    // Starting inverted at the infinities lets the first point set all four sides; an empty array
    // leaves it inverted, and sort() then swaps it to left/top of negative infinity and
    // right/bottom of positive infinity.
    RectF bound = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
    for (int i = 1; i < points.length; i+=2) {
      float x =  points[i - 1];
      float y = points[i];
      bound.left = x < bound.left ? x : bound.left;
      bound.top = y < bound.top ? y : bound.top;
      bound.right = x > bound.right ? x : bound.right;
      bound.bottom = y > bound.bottom ? y : bound.bottom;
    }
    bound.sort();
    return bound;
  }

}
