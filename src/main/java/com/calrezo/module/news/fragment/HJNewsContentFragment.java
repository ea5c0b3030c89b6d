/*
 * Shows a pull-to-refresh news list for one channel, which is read from the fragment arguments.
 * The channel chooses the helper built by HJRefreshFactory and also keys the stored refresh time.
 * Loading is lazy and follows the same path as in the base class: onCreateView binds the helper
 * and preloads only when loadOnCreate is set, otherwise loadData runs when the fragment becomes
 * visible. The page callbacks build the NewsListAdapter with a shared BitmapUtils for images,
 * update it only when the data changed, or swap in empty and network-error views. Empty or failed
 * loads set needsLoad back to true.
 */
package com.calrezo.module.news.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.helper.refreshhelper.AbstractRefreshHelper;
import com.calrezo.common.helper.refreshhelper.HJRefreshFactory;
import com.calrezo.main.R;
import com.calrezo.module.news.adapter.NewsListAdapter;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.pulltorefresh.PullableListView;
import com.calrezo.service.networkservice.httpmodel.NewsVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;

import java.util.Date;
import java.util.List;

// 新闻数据懒加载
public class HJNewsContentFragment extends HJLazyLoadFragment
        implements AbstractRefreshHelper.PageCallback<List<NewsVO>>{

    private PullToRefreshLayout refreshLayout;//刷新控件
    private PullableListView listView;//ListView控件
    private HJLoadFailImageView failView;

    private NewsListAdapter adapter = null;
    /**
     * Read from the arguments on every onCreateView; it stays null if the "channelString" entry is
     * absent.
     */
    private String channel = null;

    private BitmapUtils bitmapUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_news_content, container, false);

        // getArguments must be set before the view is created, or this call fails.
        channel = getArguments().getString("channelString");

        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_news_view);
        refreshLayout.setListener(new PullToRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {

                // Keyed by channel, so each channel keeps its own last-refresh time.
                AppPrefs.getInstance().setRefreshTime(new Date(),getContext(),channel);

            }

            @Override
            public void onLoadMore() {
                updateRefreshTime();
            }
        });

        listView = (PullableListView) view.findViewById(R.id.lt_news_content);
        failView = (HJLoadFailImageView) view.findViewById(R.id.news_fail);

        // The same instance goes to the adapter and to the scroll listener set in onSuccess.
        bitmapUtils = AppUtils.getBitmapUtils(getContext());

        Log.i("_refreshData","onCreateView"+(channel == null? "null":channel));


        // 创建助手
        if (refreshHelper == null) {
            // Created only when absent. The base onDestroyView nulls it, so a recreated view gets
            // a helper built with the current channel.
            refreshHelper = HJRefreshFactory.createHelper(HJRefreshFactory.RefreshEnum.re_news, getActivity(),channel, boxService);
        }
        refreshHelper.bindView(refreshLayout, listView, this);

        if (loadOnCreate){ // 预加载
            // Lets a page that is not yet visible fetch its data early.
            loadIfNeeded();
        }

        return view;
    }

    private void updateRefreshTime(){
        String spaceTime = AppUtils.formatRefreshTime(new Date(), AppPrefs.getInstance().getRefreshTime(getContext(),channel));
        // When the formatted gap equals the fixed "1分钟内" text, a fixed label replaces it. Any
        // other gap gets "更新" appended.
        if (spaceTime.equals("1分钟内")){
            refreshLayout.setRefreshTime("刚刚刷新");
        }else {
            refreshLayout.setRefreshTime(spaceTime+"更新");
        }
    }

    @Override
    public void onSuccess(List<NewsVO> newsList, boolean hasChange, boolean isFirst, Date refreshTime) {

        System.out.println("test"+channel+"sucess isChange"+hasChange+"    isFirst"+isFirst);

        // 创建Adapter
        if (isFirst) {
            // The adapter and the scroll listener are attached only on the first result; later
            // results reuse both.
            adapter = new NewsListAdapter(getContext(), newsList,bitmapUtils,refreshTime);
            listView.setAdapter(adapter);
            //ListView滑动监听
            listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,true, true));        // 停止，惯性滑动时不加载新图片

        }else {
            if (hasChange){     // 数据发生变化才加载页面
                // The else branch assumes an earlier isFirst call created adapter.
                adapter.updateData(newsList,refreshTime);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showPage(int page) {
        // 页从1开始
        if (page == 1) {
            // Only page 1 is handled. It clears any shown items and switches to the empty-state
            // view.
            if (adapter != null) {
                adapter.clearData();
                adapter.notifyDataSetChanged();
            }
            // 无数据，下次切换出，可重新加载
            needsLoad = true;
            //显示无数据提示
            failView.showEmptyState(refreshLayout,failView, HJLoadFailImageView.EmptyType.newsType);
        }
    }

    @Override
    public void onError() {
        // Errors after the first successful load keep the current list and leave needsLoad
        // untouched.
        if (adapter == null) {      // 只在adapter为空才去更改
            //设置下次切换出，需要重新加载
            needsLoad = true;

            //显示错误提示页
            failView.showNetworkError(refreshLayout,failView);

            // The retry listener is attached only once and survives later errors.
            if (failView.getListener() == null) {
                failView.setListener(new HJLoadFailImageView.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        failView.showContent(refreshLayout,failView);
                        // Works because needsLoad was set to true above before the error view was
                        // shown.
                        loadIfNeeded(); //尝试重新加载
                    }
                });
            }
        }
    }

    @Override
    protected void loadData() {
        loadIfNeeded();
    }

}
