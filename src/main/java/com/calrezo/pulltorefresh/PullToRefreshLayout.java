/*
 * Intercepts a vertical drag only when the list can move no further in that direction, and decides
 * on release. A pull of more than TRIGGER_DISTANCE down refreshes, and the same distance up loads
 * more. refreshing and loading block any new start until the matching finish call clears them, and
 * both listeners are told in the same order. The refresh-time TextView is added as a child in the
 * constructor and brought over the list while it shows.
 */
package com.calrezo.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载布局。Wraps one list: pulling it down from its top starts a refresh, pulling it
 * up from its end loads more. The loading listener (the refresh helpers) does the work and ends it
 * with refreshFinish / loadMoreFinish; the screen's own listener is only told that it happened.
 */
public class PullToRefreshLayout extends FrameLayout {


    /** Drag distance, in pixels, that starts a refresh or a load. */
    private static final int TRIGGER_DISTANCE = 120;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private OnRefreshListener onRefreshListener;
    private RefreshListener listener;
    private final TextView refreshTimeView;
    /**
     * When false, drags are never intercepted and go to the list alone.
     */
    private boolean scrollAble = true;
    private boolean refreshing;
    private boolean loading;
    /**
     * Y of the last down event, read by both the intercept handler and the touch handler.
     */
    private float downY;
    private final int touchSlop;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshTimeView = new TextView(context);
        refreshTimeView.setGravity(Gravity.CENTER);
        refreshTimeView.setVisibility(GONE);
        addView(refreshTimeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /** 上次刷新时间，shown at the top while the list refreshes. */
    public void setRefreshTime(String refreshTime) {
        refreshTimeView.setText(refreshTime);
    }

    /** 是否可以下拉刷新、上拉加载 */
    public void setScrollAble(boolean scrollAble) {
        this.scrollAble = scrollAble;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    /** 自动刷新：acts as if the user had pulled the list down. */
    public void autoRefresh() {
        startRefresh();
    }

    /**
     * Clears the flag so the next pull can start, and hides the refresh time.
     */
    public void refreshFinish(int result) {
        refreshing = false;
        refreshTimeView.setVisibility(GONE);
    }

    public void loadMoreFinish(int result) {
        loading = false;
    }

    private void startRefresh() {
        // Only one operation runs at a time: a pull while either flag is set is dropped.
        if (refreshing || loading) {
            return;
        }
        refreshing = true;
        // Shown only when a time text has been set; an empty text keeps it hidden.
        refreshTimeView.setVisibility(refreshTimeView.length() > 0 ? VISIBLE : GONE);
        // Moves it above the list, which is added after it and would otherwise cover it.
        refreshTimeView.bringToFront();
        if (listener != null) {
            listener.onRefresh();
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        if (refreshing || loading) {
            return;
        }
        loading = true;
        if (listener != null) {
            listener.onLoadMore();
        }
        if (onRefreshListener != null) {
            onRefreshListener.onLoadMore(this);
        }
    }

    /** The list: the child that isn't the refresh time. */
    private View content() {
        // Takes the first child other than the time view. With no such child it gives null, and
        // the edge checks then treat the list as at an edge.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != refreshTimeView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean atTop() {
        View content = content();
        // canScrollVertically(-1) is false once the view cannot move up any more, that is, when it
        // shows its top.
        return content == null || !content.canScrollVertically(-1);
    }

    private boolean atBottom() {
        View content = content();
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            // An empty list counts as being at its end, so a pull up still loads.
            return list.getCount() == 0 || !list.canScrollVertically(1);
        }
        return content == null || !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded here because the list usually consumes the down, so onTouchEvent gets
                // no down of its own when a drag is taken over later.
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrollAble) {
                    return false;
                }
                float dy = event.getY() - downY;
                // Takes over only past the touch slop and only at the matching edge. With a slop
                // of 16, a drag of 20 down at the top is taken, while the same drag in mid-list is
                // left to the list.
                return (dy > touchSlop && atTop()) || (dy < -touchSlop && atBottom());
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            // Returning true keeps the later events of the gesture coming here.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dy = event.getY() - downY;
            // With downY at 100, an up at 250 gives dy 150 and a refresh; an up at 160 gives 60
            // and nothing happens.
            if (dy > TRIGGER_DISTANCE) {
                startRefresh();
            } else if (dy < -TRIGGER_DISTANCE) {
                startLoadMore();
            }
        }
        return true;
    }
}
