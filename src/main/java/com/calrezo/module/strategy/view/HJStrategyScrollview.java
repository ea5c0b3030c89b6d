/*
 * Turns raw touches and scroll changes into the three list scroll states. A move starts
 * TOUCH_SCROLL, lifting the finger starts FLING, and a check repeated every IDLE_CHECK_DELAY
 * declares IDLE once the position holds still. scrollState, lastCheckedY and the posted idleCheck
 * are shared between the touch handler and the check.
 */
package com.calrezo.module.strategy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * 攻略详情的ScrollView，向监听者报告滚动。onScrollStart when a touch scroll begins,
 * onScrollChanged on every position change, and onScrollStateChanged with the AbsListView
 * scroll states: TOUCH_SCROLL while the finger moves, FLING after it lifts while the view still
 * moves, IDLE once it has stopped.
 */
public class HJStrategyScrollview extends ScrollView {

    /** 检查滚动是否停止的间隔 */
    private static final int IDLE_CHECK_DELAY = 50;

    private ScrollListener scrollListener;
    /**
     * Starts as IDLE, so the first move counts as a scroll start.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Scroll position at the previous check, which idleCheck compares against.
     */
    private int lastCheckedY = 0;

    private final Runnable idleCheck = new Runnable() {
        @Override
        public void run() {
            // Equal positions across one delay mean the fling has ended. At Y 300 and again 300
            // after 50 ms the state becomes IDLE; at 300 and then 340 it records 340 and checks
            // again.
            if (getScrollY() == lastCheckedY) {
                setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            } else {
                lastCheckedY = getScrollY();
                postDelayed(this, IDLE_CHECK_DELAY);
            }
        }
    };

    public HJStrategyScrollview(Context context) {
        super(context);
    }

    public HJStrategyScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HJStrategyScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Only the first move of a drag reports, since later moves find TOUCH_SCROLL
                // already set. A pending idle check is cancelled so it cannot set IDLE in the
                // middle of the drag.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    removeCallbacks(idleCheck);
                    if (scrollListener != null) {
                        scrollListener.onScrollStart();
                    }
                    setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap without a move stays IDLE and posts no check.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
                    // Baseline for the first check, taken when the finger lifts.
                    lastCheckedY = getScrollY();
                    postDelayed(idleCheck, IDLE_CHECK_DELAY);
                }
                break;
            default:
                break;
        }
        // The base ScrollView still handles every event, so scrolling itself behaves as usual.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    private void setScrollState(int state) {
        // A repeat of the current state is not reported again.
        if (state != scrollState) {
            scrollState = state;
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    /** 滚动监听 */
    public interface ScrollListener {
        void onScrollStart();

        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onScrollStateChanged(HJStrategyScrollview view, int scrollState);
    }
}
