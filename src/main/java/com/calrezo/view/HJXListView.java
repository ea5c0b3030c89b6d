package com.calrezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.example.hjtoolslibrary.R;

/**
 * ListView with a pull-down header that refreshes and a pull-up footer that loads more. It
 * registers itself as its own scroll listener and forwards events to the one the user supplies.
 */
public class HJXListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * -1 means there is no baseline yet; the next touch event supplies one.
     */
    private float lastY = -1; // save event y
    private AbsListView.OnScrollListener scrollListener; // user's scroll listener

    // the interface to trigger refresh and load more.
    private XListViewListener xListViewListener;

    // -- header view
    private HJXListViewHeader headerView;
    private RelativeLayout headerContent;
    private TextView headerTime;
    private int headerHeight; // header view content, use it to calculate the
    // Header's height. And hide it when disable pull
    // refresh.
    private boolean pullRefreshEnabled = true; // Pull refresh enabled
    private boolean pullRefreshing = false; // is refreashing.

    // -- footer view
    private HJXListViewFooter footerView;
    private boolean pullLoadEnabled = true; // Pull load enabled
    private boolean loading = false; // is loading.
    /**
     * Taken from onScroll, so it counts the header and footer rows; once an adapter is set,
     * totalItemCount - 1 is the footer's position.
     */
    private int totalItemCount; // for check if equal bottom.

    // -- other
    private static final float OffsetRatio = 1.8F; // Touch X Y ratio on pull
    private Scroller scroller; // used for scroll back
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400; // scroll back duration
    private static final int PULL_LOAD_THRESHOLD = 50; // footer bottom margin needed to load more
    private int scrollBackMode; // SCROLL_BACK_HEADER or SCROLL_BACK_FOOTER
    private boolean adapterSet = false;

    public HJXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public HJXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    public HJXListView(Context context) {
        super(context);
        initWithContext(context);
    }

    private PullListener pullListener;

    public void setListener(PullListener pullListener) {
        this.pullListener = pullListener;
    }


    /**
     * The header is added here, before any adapter; the footer is added only in setAdapter.
     */
    private void initWithContext(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());

        // XListView need the scroll event, and it will dispatch the event to
        // user's listener (as a proxy).
        super.setOnScrollListener(this);

        // init header view
        headerView = new HJXListViewHeader(context);
        headerContent = (RelativeLayout)headerView.findViewById(R.id.xlistview_header_content);
        headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
        addHeaderView(headerView);

        // init footer view
        footerView = new HJXListViewFooter(context);

        // init header height
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        headerHeight = headerContent.getHeight();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // addFooterView runs once, so later adapters reuse the same footer.
        if (!adapterSet) {
            adapterSet = true;
            // add the footer only once
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }


    /**
     * Enable or disable pull refresh.
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        // Pulling still stretches the header; only its content is hidden, and a release no longer
        // starts a refresh.
        if (!pullRefreshEnabled) { // disable, hide the content
            headerContent.setVisibility(View.INVISIBLE);
        } else {
            headerContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enable or disable pull load more.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (!pullLoadEnabled) {
            footerView.hideContent();
            footerView.setOnClickListener(null);
            Log.i("张三","8888888888888888888888888888888888888888");

            setFooterDividersEnabled(false);
        } else {
            Log.i("张三","9999999999999999999999999999999999999999999");
            // both "pull up" and "click" will invoke load more.
            loading = false;
            footerView.showContent();
            footerView.setState(HJXListViewFooter.STATE_NORMAL);

            setFooterDividersEnabled(true);

            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * Stop refresh, reset header view.
     */
    public void stopRefresh() {
        if (pullRefreshing) {
            pullRefreshing = false;
            resetHeaderHeight();
        }
    }

    /**
     * Stop load more, reset footer view.
     */
    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerView.setState(HJXListViewFooter.STATE_NORMAL);
        }
    }

    /**
     * Set last refresh time
     */
    public void setRefreshTime(String time) {
        // set last refresh time
        headerTime.setText(time);
    }

    private void invokeListener() {
        if (scrollListener instanceof OnXScrollListener) {
            ((OnXScrollListener) scrollListener).onListViewScroll(this);
        }
    }


    /**
     * Does nothing when the header is hidden, or when a refresh is running and the header is not
     * overstretched. Otherwise it scrolls back to headerHeight while refreshing, or to 0. Example:
     * refreshing, visible height 120, headerHeight 80 scrolls from 120 by -40.
     */
    private void resetHeaderHeight() {
        int height = headerView.getVisiableHeight();
        if (height == 0) {// not visible.
            return;
        }
        // refreshing and header isn't shown fully. do nothing.
        if (pullRefreshing && height <= headerHeight) {
            return;
        }
        int finalHeight = 0; // default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (pullRefreshing && height > headerHeight) {
            finalHeight = headerHeight;
        }
        scrollBackMode = SCROLL_BACK_HEADER;
        // The Scroller only computes values; computeScroll applies them to the header height.
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        // trigger computeScroll
        invalidate();
    }

    private void updateHeader(float delta) {
        headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());
        // While a refresh is running, the header state is left unchanged.
        if (pullRefreshEnabled && !pullRefreshing) {
            if (headerView.getVisiableHeight() > headerHeight) {
                headerView.setState(1); // ready
            } else {
                headerView.setState(0); // normal
            }
        }

        // Keeps the list pinned to the top while the header grows.
        setSelection(0);
    }

    private void updateFooter(float delta) {
        // A positive delta means the user pulled up. Example: margin 40 and delta 15 give 55,
        // which exceeds 50, so the footer becomes READY.
        int height = footerView.getBottomMargin() + (int)delta;
        if (pullLoadEnabled && !loading) {
            if (height > PULL_LOAD_THRESHOLD) {
                footerView.setState(HJXListViewFooter.STATE_READY);
            } else {
                footerView.setState(HJXListViewFooter.STATE_NORMAL);
            }
        }
        footerView.setBottomMargin(height);
        // Keeps the last row, the footer, in view while its margin grows.
        setSelection(totalItemCount - 1);
    }

    private void resetFooterHeight() {
        int bottomMargin = footerView.getBottomMargin();
        if (bottomMargin > 0) {
            scrollBackMode = SCROLL_BACK_FOOTER;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    /**
     * loading stays true until stopLoadMore or setPullLoadEnable(true) clears it.
     */
    private void startLoadMore() {
        loading = true;
        footerView.setState(HJXListViewFooter.STATE_LOADING);
        if (xListViewListener != null) {
            xListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first event seen may be a move, when the down went to a child before the list took
        // over; this gives the delta a baseline.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Positive deltaY means the finger moved down.
            final float deltaY = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            // When the first and last rows are both visible, the header branch takes precedence.
            if (getFirstVisiblePosition() == 0
                    && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {

                if (pullListener != null){
                    pullListener.onPullStart();
                }
                // the first item is showing, header has shown or pull down.
                updateHeader(deltaY / OffsetRatio);
                invokeListener();
            } else if (getLastVisiblePosition() == totalItemCount - 1
                    && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                // last item, already pulled up or want to pull up.
                updateFooter(-deltaY / OffsetRatio);
            }
            break;
        // Up, cancel and any other action all end the pull.
        default:
            lastY = -1; // reset
            if (getFirstVisiblePosition() == 0) {
                // invoke refresh
                if (pullRefreshEnabled
                        && headerView.getVisiableHeight() > headerHeight) {
                    // A refresh starts only on release with the header pulled past its full
                    // height. Both listeners receive onRefresh.
                    pullRefreshing = true;
                    headerView.setState(2); // refreshing

                    if (xListViewListener != null) {
                        xListViewListener.onRefresh();
                    }

                    if (pullListener != null) {
                        pullListener.onRefresh();
                    }
                }
                resetHeaderHeight();
            } else if (getLastVisiblePosition() == totalItemCount - 1) {
                // invoke load more.
                if (pullLoadEnabled && footerView.getBottomMargin() > PULL_LOAD_THRESHOLD && !loading) {
                    startLoadMore();
                }
                resetFooterHeight();
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Drives the scroll-back one step at a time; postInvalidate schedules the next step until
        // the scroller finishes.
        if (scroller.computeScrollOffset()) {
            if (scrollBackMode == SCROLL_BACK_HEADER) {
                headerView.setVisiableHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            invokeListener();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        this.scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null){
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // send to user's listener
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void setXListViewListener(XListViewListener l) {
        xListViewListener = l;
    }

    /**
     * you can listen ListView.OnScrollListener or this one. it will invoke
     * onListViewScroll when header/footer scroll back.
     */
    public interface OnXScrollListener extends OnScrollListener {
        public void onListViewScroll(View listView);
    }

    /**
     * implements this interface to get refresh/load more event.
     */
    public interface XListViewListener {
        public void onRefresh();

        public void onLoadMore();
    }

    public interface PullListener{
        void onPullStart();

        void onRefresh();
    }
}
