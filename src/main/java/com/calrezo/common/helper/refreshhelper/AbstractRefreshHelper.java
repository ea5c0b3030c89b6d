/*
 * Connects a pull-to-refresh layout and its list view to a page-by-page loader that each subclass
 * supplies through loadData. bindView installs two listeners. Item clicks go to onItemClick2. The
 * refresh listener resets or advances pageIndex, calls loadData, then closes the layout's refresh
 * or load-more state and passes the outcome to the caller's PageCallback. Subclasses read
 * pageIndex and lastRefreshTime when building a request, and some also update lastRefreshTime from
 * the response. triggerRefresh returns false until bindView has run.
 */
package com.calrezo.common.helper.refreshhelper;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calrezo.common.AppSession;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.service.HJBoxService;
import com.calrezo.service.networkservice.NetworkApi;

import java.util.Date;

public abstract class AbstractRefreshHelper implements RefreshHelper{


    public static final int MODE_REFRESH = 1;

    public static final int MODE_LOAD_MORE = 2;

    /**
     * Internal contract between a subclass's loadData and the listeners in bindView; onEmpty
     * covers an empty or unsuccessful response, and onFailure receives the request's error
     * message.
     */
    public static interface RefreshCallback<R> {

        public void onSuccess(R result, boolean isChanged, boolean isFirstRefresh, Date lastRefreshTime);

        public void onEmpty();

        public void onFailure(String error);
    }

    /**
     * Handed to bindView by the screen; showPage receives 1 when a pull-down ends with nothing to
     * show and 2 when a pull-up does.
     */
    public static interface PageCallback<R> {

        public void onSuccess(R result, boolean isChanged, boolean isFirstRefresh, Date lastRefreshTime);

        public void onError();

        public void showPage(int page);
    }

    /**
     * One-based page number read by loadData; an empty or failed load-more steps it back, so the
     * page that last returned data stays current.
     */
    protected int pageIndex = 1;//第几页信息，刷新为第一页
    protected final int PAGE_SIZE = 10;//每页显示的数量

    /**
     * Stays null until bindView runs, which is how triggerRefresh tells whether the helper has
     * been bound.
     */
    protected PullToRefreshLayout.OnRefreshListener refreshListener = null;


    protected PullToRefreshLayout refreshLayout = null;
    protected ListView listView = null;

    protected Activity activity = null;
    protected final NetworkApi networkService= NetworkApi.getInstance();
    /**
     * Starts at construction time; the joke and news helpers send it with each request and replace
     * it with the date of the last item they hold.
     */
    protected Date lastRefreshTime = new Date(System.currentTimeMillis());
    /**
     * May stay null, in which case recordEvent does nothing; the factory or a subclass constructor
     * sets it.
     */
    protected HJBoxService boxService = null;

    protected AppSession sessionManager = AppSession.getInstance();


    public AbstractRefreshHelper(Activity a) {
        this.activity = a;
    }

    @Override
    public <R> void bindView(PullToRefreshLayout layout, ListView listView, final PageCallback<R> callback) {
        System.out.println("刷新setView");
        this.refreshLayout = layout;
        this.listView = listView;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                onItemClick2(arg0, arg1, position, arg3);
            }
        });

        refreshListener = new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                System.out.println("test刷新onRefresh");
                // Resetting first makes the subclass treat the response as page one and replace
                // its list instead of appending.
                pageIndex = 1;
                loadData(new RefreshCallback<R>() {

                    @Override
                    public void onSuccess(R result, boolean isChanged, boolean isFirstRefresh, Date lastRefreshTime) {
                        refreshLayout.refreshFinish(0);
                        if (callback != null) {
                            callback.onSuccess(result, isChanged, isFirstRefresh, lastRefreshTime);
                        }
                    }

                    @Override
                    public void onEmpty() {
                        System.out.println("test刷新sucessEmpty");
                        refreshLayout.refreshFinish(0);
                        if (callback != null) {
                            callback.showPage(1);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        System.out.println("test刷新failed");
                        // These two messages are handled like an empty result: the layout is
                        // closed with 0 and page 1 is shown. Any other message closes it with 1
                        // and calls onError.
                        if (error.equals("1002") || error.equals("1001")) {
                            refreshLayout.refreshFinish(0);
                            if (callback != null) {
                                callback.showPage(1);
                            }
                        } else {
                            refreshLayout.refreshFinish(1);
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    }
                });
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                System.out.println("test刷新onLoadMore");
                // Incremented before loadData because the subclass reads pageIndex while building
                // the request; with page 1 shown, a pull-up asks for page 2.
                pageIndex++;
                loadData(new RefreshCallback<R>() {

                    @Override
                    public void onSuccess(R result, boolean isChanged, boolean isFirstRefresh, Date lastRefreshTime) {
                        System.out.println("test刷新sucessonLoadMore");
                        refreshLayout.loadMoreFinish(0);
                        if (callback != null) {
                            callback.onSuccess(result, isChanged, isFirstRefresh, lastRefreshTime);
                        }
                    }

                    @Override
                    public void onEmpty() {
                        System.out.println("test刷新sucessEmptyonLoadMore");
                        // Undoes the increment so the next pull-up asks for the same page again:
                        // page 3 coming back empty leaves pageIndex at 2, and the next pull
                        // requests 3.
                        pageIndex--;
                        refreshLayout.loadMoreFinish(0);
                        if (callback != null) {
                            callback.showPage(2);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        System.out.println("test刷新failedonLoadMore");
                        pageIndex--;
                        if (error.equals("1002") || error.equals("1001")) {
                            refreshLayout.loadMoreFinish(0);
                            if (callback != null) {
                                callback.showPage(2);
                            }
                        } else {
                            refreshLayout.loadMoreFinish(1);
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    }
                });
            }
        };

        this.refreshLayout.setOnRefreshListener(refreshListener);
    }

    /**
     * Returns false without touching the layout when bindView has not run; otherwise it starts the
     * layout's automatic refresh and returns true.
     */
    @Override
    public boolean triggerRefresh() {
        boolean refreshed = false;
        if (refreshListener != null) {
            refreshLayout.autoRefresh();
            refreshed = true;
        }
        return refreshed;
    }


    protected abstract void onItemClick2(AdapterView<?> arg0, View arg1, int position, long id);

    /**
     * Implementations read pageIndex and send the request; the layout's pending refresh or
     * load-more is only finished from this callback.
     */
    protected abstract <R> void loadData(final RefreshCallback<R> callback);

    /**
     * Passes the event to boxService to be saved and timed; nothing happens when no service was
     * set.
     */
    protected void recordEvent(String eventClass, String eventId) {
        if (boxService != null) {
            boxService.saveAndStartTimer(eventClass, eventId);
        }

    }

}
