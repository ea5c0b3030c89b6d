/*
 * A ViewPager with a noScroll switch that both touch hooks check first; when the switch is false
 * they defer to ViewPager unchanged.
 */
package com.calrezo.module.news.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止滑动的ViewPager。While noScroll is set, swipes are neither intercepted nor handled, so
 * pages change only through setCurrentItem.
 */
public class HJNoScrollViewPager extends ViewPager {

    private boolean noScroll = false;

    public HJNoScrollViewPager(Context context) {
        super(context);
    }

    public HJNoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 设置是否禁止滑动 */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll) {
            // Not intercepting leaves the events with the page's child views, while returning
            // false from onTouchEvent keeps the pager from handling them itself.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
