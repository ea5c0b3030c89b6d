package com.calrezo.module.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calrezo.view.HJXListView;

/**
 * 可禁止滑动的列表。While noScroll is set (the video list in full screen), move events are
 * swallowed so the list stays on the playing row; taps still reach the rows.
 */
public class HJNoScrollXListView extends HJXListView {

    private boolean noScroll = false;

    public HJNoScrollXListView(Context context) {
        super(context);
    }

    public HJNoScrollXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HJNoScrollXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 设置是否禁止滑动 */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (noScroll && ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
