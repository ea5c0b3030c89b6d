/*
 * Shows a pull-to-refresh list of jokes. onCreateView inflates the layout and initViews wires the
 * refresh listener plus a helper from HJRefreshFactory, bound to the list with this fragment as
 * its page callback. Loading starts there only when loadOnCreate is set; otherwise it starts when
 * the base class sees the page become visible and calls loadData. The callbacks onSuccess,
 * showPage and onError build or update the JokesAdapter, clear it and show an empty state, or show
 * a network error with a retry. needsLoad, shared with the base class, is set back to true after
 * an empty or failed load so that the next visibility or retry loads again.
 */
package com.calrezo.module.news.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.helper.refreshhelper.AbstractRefreshHelper;
import com.calrezo.common.helper.refreshhelper.HJRefreshFactory;
import com.calrezo.main.R;
import com.calrezo.module.news.adapter.JokesAdapter;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.pulltorefresh.PullableListView;
import com.calrezo.service.networkservice.httpmodel.JokesVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJLoadFailImageView;

import java.util.Date;
import java.util.List;

public class HJJokeFragment extends HJLazyLoadFragment
        implements AbstractRefreshHelper.PageCallback<List<JokesVO>> {

    /**
     * Kept so initViews can look up child views after onCreateView inflates the layout.
     */
    private View rootView;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    /**
     * Stays null until the first onSuccess with isFirst set; onError tests this null to decide
     * whether to replace the list with an error page.
     */
    private JokesAdapter adapter;
    private HJLoadFailImageView failView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_joke, container, false);

        initViews();

        return rootView;

    }

    private void initViews() {

        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_joke_view);
        refreshLayout.setListener(new PullToRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Stores the current time under the "段子" key, which updateRefreshTime later reads
                // back to build its label.
                AppPrefs.getInstance().setRefreshTime(new Date(),getContext(),"段子");
            }

            @Override
            public void onLoadMore() {
                updateRefreshTime();
            }
        });

        listView = (PullableListView) rootView.findViewById(R.id.list_joke);
        failView = (HJLoadFailImageView) rootView.findViewById(R.id.joke_fail);

        // 创建助手
        if (refreshHelper == null) {
            // Created only when absent. The base onDestroyView nulls it, so each new view
            // hierarchy gets a new helper.
            refreshHelper = HJRefreshFactory.createHelper(HJRefreshFactory.RefreshEnum.re_joke, getActivity(),null,boxService);
        }
        // Binds to the views just inflated, so a recreated view is never driven through stale
        // references.
        refreshHelper.bindView(refreshLayout, listView, this);

        // With loadOnCreate false, loading waits for setUserVisibleHint(true), which reaches
        // loadIfNeeded through loadData.
        if (loadOnCreate){
            loadIfNeeded();
        }

    }

    private void updateRefreshTime(){
        String spaceTime = AppUtils.formatRefreshTime(new Date(), AppPrefs.getInstance().getRefreshTime(getContext(),"段子"));
        // When the formatted gap equals the fixed "1分钟内" text, a fixed label replaces it. Any
        // other gap gets "更新" appended.
        if (spaceTime.equals("1分钟内")){
            refreshLayout.setRefreshTime("刚刚刷新");
        }else {
            refreshLayout.setRefreshTime(spaceTime+"更新");
        }
    }

    @Override
    protected void loadData() {
        loadIfNeeded();
    }

    @Override
    public void onSuccess(List<JokesVO> jokes, boolean isChange, boolean isFirst, Date refreshTime) {
        // 创建Adapter
        if (isFirst) {
            // A first result always gets a new adapter. The else branch dereferences adapter, so
            // it relies on an earlier isFirst call having created it.
            adapter = new JokesAdapter(getActivity(),getContext(),jokes,refreshTime);
            listView.setAdapter(adapter);
        }else {
            if(isChange){       // 数据发生变化才加载页面
                adapter.updateData(jokes,refreshTime);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showPage(int page) {
        // 页从1开始
        if (page == 1) {
            // Only page 1 is handled; a request for any other page changes nothing. The adapter
            // may still be null here if no data has arrived yet.
            if (adapter != null) {
                adapter.clearData();
                adapter.notifyDataSetChanged();
            }
            // 无数据，下次切换出，需要重新加载
            needsLoad = true;
            //显示无数据提示
            failView.showEmptyState(refreshLayout,failView, HJLoadFailImageView.EmptyType.newsType);
        }

    }

    @Override
    public void onError() {

        // Once data has been shown, later errors leave the existing list on screen and do not set
        // needsLoad.
        if (adapter == null) {      // 只在adapter为空才去更改
            //设置下次切换出，需要重新加载
            needsLoad = true;

            //显示错误提示页
            failView.showNetworkError(refreshLayout,failView);

            // The retry listener is attached once and then reused by every later error.
            if (failView.getListener() == null) {
                failView.setListener(new HJLoadFailImageView.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        failView.showContent(refreshLayout,failView);
                        // needsLoad was set to true above, so this retry passes the check in
                        // loadIfNeeded.
                        loadIfNeeded(); //尝试重新加载
                    }
                });
            }

        }

    }

}
