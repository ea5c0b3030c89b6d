/*
 * Shows a pull-to-refresh list of strategy cards for the category whose id and title come from the
 * intent extras. A helper built by HJRefreshByIdFactory with the re_strategy kind binds the
 * refresh layout and list view, and reports results back through the RefreshCallback methods. The
 * card adapter is created on the first successful load and then only has its items replaced. Empty
 * results and network errors swap the list for an empty or error image, and the error image can
 * start a new refresh. The title is also the AppPrefs key for the last refresh time.
 */
package com.calrezo.module.strategy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.common.helper.refreshhelperid.HJRefreshByIdFactory;
import com.calrezo.common.helper.refreshhelperid.IdRefreshHelperBase;
import com.calrezo.common.helper.refreshhelperid.RefreshHelper;
import com.calrezo.main.R;
import com.calrezo.module.strategy.adapter.StrategyCardAdapter;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.pulltorefresh.PullableListView;
import com.calrezo.service.networkservice.httpmodel.StrategyList;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJLoadFailImageView;

import java.util.Date;
import java.util.List;

/**
 * 攻略的吃和玩的页面
 */
public class HJStrategyEatOrPlayActivity extends HJModulBaseActivity implements IdRefreshHelperBase.RefreshCallback<List<StrategyList>>{
    private static String TAG = "HJStrategyEatOrPlayActivity";
    //顶部的返回键
    private ImageView backButton;
    private PullableListView listView;
    private PullToRefreshLayout refreshLayout;
    private RefreshHelper refreshHelper;
    private HJLoadFailImageView loadFailView;
    private StrategyCardAdapter adapter = null;

    private String title ;


    @Override
    protected void initViews() {
        setContentView( R.layout.activity_eatorplay);
        Bundle bundle = this.getIntent().getExtras();
        // Both extras must be present, because toString is called on each without a null check.
        String id = bundle.get("id").toString();  //获取id
        title = bundle.get("title").toString();  //获取标题

        backButton = (ImageView)findViewById(R.id.include_img_back); //攻略列表页的返回键
        TextView titleTextView = (TextView)findViewById(R.id.include_tx_title);//攻略列表页的标题
        refreshLayout = (PullToRefreshLayout)findViewById( R.id.refresh_eatorplay_view );
        refreshLayout.setListener(new PullToRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Saves the current time under this category's title, which is the key
                // updateRefreshTime reads back.
                AppPrefs.getInstance().setRefreshTime(new Date(), HJStrategyEatOrPlayActivity.this,title);
            }

            @Override
            public void onLoadMore() {
                updateRefreshTime();
            }
        });
        listView = (PullableListView)findViewById( R.id.play);
        loadFailView = (HJLoadFailImageView)findViewById(R.id.eatorplay_fail);
        titleTextView.setText(title);
        // The same helper is refreshed from onResume and from the error image's retry listener.
        refreshHelper = HJRefreshByIdFactory.create(HJRefreshByIdFactory.RefreshByIdEnum.re_strategy, this, id, null);
        refreshHelper.bindView( refreshLayout, listView ,this);
    }

    /**
     * 更新刷新的时间
     */
    private void updateRefreshTime() {
        String timeStamp = AppUtils.formatRefreshTime(new Date(),AppPrefs.getInstance().getRefreshTime(this,title));
        // A refresh within the last minute shows "刚刚刷新"; otherwise the formatted interval is shown
        // with "更新" appended.
        if(timeStamp.equals("1分钟内")){
            refreshLayout.setRefreshTime("刚刚刷新");
        }else {
            refreshLayout.setRefreshTime(timeStamp+"更新");
        }
    }

    @Override
    protected void initListeners() {
        // The activity itself is the click listener, and handleClick matches on the view id.
        backButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void handleClick(View v) {
        switch (v.getId()) {
            case R.id.include_img_back:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onSuccess(List<StrategyList> strategyLists, boolean hasMore) {
        // The first page creates and attaches the adapter. Later results replace its items, so
        // each call shows only the list it was given.
        if(adapter == null){
            adapter = new StrategyCardAdapter(this, strategyLists);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(strategyLists);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReset(int returnCode) {
        // Only return code 1 is handled, as an empty result: the cards are cleared and the empty
        // image is shown. Other codes change nothing.
        if( returnCode == 1 ) {
            // handle empty result
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            loadFailView.showEmptyState(refreshLayout, loadFailView,HJLoadFailImageView.EmptyType.newsType);
        }
    }

    @Override
    public void onError() {
        //页面没有数据的情况下，显示错误，并添加点击事件
        if(adapter == null) {
            loadFailView.showNetworkError(refreshLayout,loadFailView);
            if (loadFailView.getListener() == null) {
                loadFailView.setListener(new HJLoadFailImageView.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (refreshHelper != null) {
                            loadFailView.showContent(refreshLayout, loadFailView);
                            refreshHelper.triggerRefresh();
                        }
                    }
                });
            }
        }
    }


    /**
     * 当页面切换的时候，重新刷新
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes each time the screen returns to the foreground. The null check covers the case
        // where the helper has not been created.
        if (refreshHelper != null) {
            loadFailView.showContent(refreshLayout, loadFailView);
            refreshHelper.triggerRefresh();
        }
    }


}
