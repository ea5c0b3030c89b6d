/*
 * Lists the user's deep security-check records in a pull-to-refresh list. A RefreshHelper built by
 * HJRefreshByIdFactory for the security list is bound to the refresh layout and list view, with
 * this activity as its callback. Each onResume triggers a refresh, and the helper reports back
 * through onSuccess, onReset and onError. onSuccess fills HJSecurityListAdapter, onReset with
 * status 1 empties it and shows an empty state, and onError shows a retryable network error only
 * while no adapter exists yet.
 */
package com.calrezo.module.security.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.common.helper.refreshhelperid.HJRefreshByIdFactory;
import com.calrezo.common.helper.refreshhelperid.IdRefreshHelperBase;
import com.calrezo.common.helper.refreshhelperid.RefreshHelper;
import com.calrezo.main.R;
import com.calrezo.module.security.adapter.HJSecurityListAdapter;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.pulltorefresh.PullableListView;
import com.calrezo.service.networkservice.httpmodel.UserMonitorVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;

import java.util.List;

public class HJSecurityListActivity extends HJModulBaseActivity implements  IdRefreshHelperBase.RefreshCallback<List<UserMonitorVO>>{

    private HJSecurityListAdapter adapter;
    private ImageView backButton;
    private RefreshHelper refreshHelper = null;
    private static AppPrefs userInfoManager = AppPrefs.getInstance();
    private String userId;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private HJLoadFailImageView failView;
    private BitmapUtils bitmapUtils;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_securitylist);

        backButton = (ImageView) findViewById(R.id.include_img_back);
        TextView title = (TextView) findViewById(R.id.include_tx_title);
        title.setText("深度安检记录");

        failView = (HJLoadFailImageView) findViewById(R.id.message_fail);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_message_view);
        listView = (PullableListView) findViewById(R.id.list_contact);
        bitmapUtils = AppUtils.getBitmapUtils(this);
        // PauseOnScrollListener pauses BitmapUtils image loading while the list scrolls and while
        // it flings.
        listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));

        // The helper is created only once per activity instance; bindView then attaches it to the
        // layout and list and registers this activity as its callback.
        if (refreshHelper == null) {
            refreshHelper = HJRefreshByIdFactory.create(HJRefreshByIdFactory.RefreshByIdEnum.re_securityList, this, null, boxService);
        }
        refreshHelper.bindView(refreshLayout, listView, this);
        if (userInfoManager.getUserToken(this) != null) {
            userId = userInfoManager.getUserToken(this).getUserId();
        }
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void handleClick(View v) {
        switch (v.getId()){
            case R.id.include_img_back:
                finish();
                break;
        }
    }

    @Override
    public void onSuccess(List<UserMonitorVO> data, final boolean hasMore) {
        // The adapter is created on the first result and reused after that; later results replace
        // its records and notify the list so it redraws.
        if(null==adapter){
            adapter=new HJSecurityListAdapter(HJSecurityListActivity.this);
            adapter.setRecords(data);
            listView.setAdapter(adapter);
        }else{
            adapter.setRecords(data);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReset(int status) {
        if (status == 1) {//无记录时显示空页面
            // An existing adapter is emptied so that old rows do not stay behind the empty-state
            // view; status values other than 1 do nothing here.
            if(null!=adapter){
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            failView.showEmptyState(refreshLayout, failView, HJLoadFailImageView.EmptyType.security);
        }
    }

    @Override
    public void onError() {
        // Once an adapter exists, its rows stay on screen and no error view is shown. The retry
        // listener is set once and restores the content view before it refreshes.
        if(null==adapter) {
            failView.showNetworkError(refreshLayout, failView);
            if (failView.getListener() == null) {
                failView.setListener(new HJLoadFailImageView.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        failView.showContent(refreshLayout, failView);
                        refreshData();
                    }
                });
            }
        }
    }

    @Override
    protected void onResume()  {
        super.onResume();
        // Content is restored before every refresh so that an earlier empty or error view is
        // hidden while loading. This also runs on first display, so the first load happens here
        // and loadData stays empty.
        failView.showContent(refreshLayout, failView);
        refreshData();
    }

    private void refreshData() {
        if(refreshHelper!=null){
            refreshHelper.triggerRefresh();
        }
    }
}
