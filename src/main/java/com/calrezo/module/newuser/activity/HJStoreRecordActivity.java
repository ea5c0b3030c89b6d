/*
 * Shows a paged, pull-to-refresh list of one user's store visit records. Intent extras identify
 * the business, user and device and are passed to a RefreshHelper built by HJRefreshFactory. That
 * helper is bound to the pull layout and list and reports back through the PageCallback methods.
 * Every onResume triggers a refresh. Each result is sorted by landing date, then shown through a
 * new adapter on refresh or through the existing one on load more; an empty first page and an
 * early error swap the list for placeholder views.
 */
package com.calrezo.module.newuser.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.HJBaseActivity;
import com.calrezo.common.helper.refreshhelper.AbstractRefreshHelper;
import com.calrezo.common.helper.refreshhelper.HJRefreshFactory;
import com.calrezo.common.helper.refreshhelper.RefreshHelper;
import com.calrezo.main.R;
import com.calrezo.module.newuser.adapter.StoreRecordAdapter;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.pulltorefresh.PullableListView;
import com.calrezo.service.networkservice.busimanagehttpmodel.MUserModelDetailVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJLoadFailImageView;

import java.util.Date;
import java.util.List;

/**
 * 到店记录
 *
 */
public class HJStoreRecordActivity extends HJBaseActivity implements AbstractRefreshHelper.PageCallback<List<MUserModelDetailVO>>{

    private ImageView backImage;
    private TextView title;
    private TextView storeRecordTitle;

    private PullToRefreshLayout mPullableLayout;
    private PullableListView mList;
    private HJLoadFailImageView fail;

    protected RefreshHelper refreshController = null;
    private StoreRecordAdapter adapter;
    private List<MUserModelDetailVO> details;

    private String businessId, userId;
    private String phoneNumber;  //用户手机号，给UI的顶部说明判断用的
    private String uuid;
    private String macId;

    /** 客户状态*/
    private int status;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_hjstore_record);
        initViews();
        bindTitle();
        bindListeners();
    }

    private void initViews() {

        phoneNumber = getIntent().getStringExtra("phoneNumber");
        // Defaults to -1 here when the extra is missing, and the value is handed to the helper
        // factory.
        status = getIntent().getIntExtra("status", -1);
        businessId = getIntent().getStringExtra("businessId");
        uuid = getIntent().getStringExtra("uuid");
        macId = getIntent().getStringExtra("macId");
        userId = getIntent().getStringExtra("userId");

        backImage = (ImageView) findViewById(R.id.include_img_back);
        title = (TextView) findViewById(R.id.include_tx_title);

        storeRecordTitle = (TextView) findViewById(R.id.tx_title_store_record);

        mPullableLayout = (PullToRefreshLayout) findViewById(R.id.refresh_storerecord_view);
        mList = (PullableListView) findViewById(R.id.list_storerecord);
        fail = (HJLoadFailImageView) findViewById(R.id.storerecord_fail);
        // Pull-down stores the current time under the 到店记录 key; load-more reads that time back to
        // label how long ago the list was refreshed.
        mPullableLayout.setListener(new PullToRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                AppPrefs.getInstance().setRefreshTime(new Date(), HJStoreRecordActivity.this, "到店记录");
            }

            @Override
            public void onLoadMore() {
                refreshTime();
            }
        });

        // Built only once and must exist before bindView ties it to the layout, the list and this
        // callback.
        if (refreshController == null) {
            refreshController = HJRefreshFactory.createHelper(HJRefreshFactory.RefreshEnum.re_storerecord, this, status, businessId, null, null,uuid, macId,userId);

        }
        refreshController.bindView(mPullableLayout, mList, this);

    }

    /**
     * 更新刷新时间
     */
    private void refreshTime() {
        Date dateTime = AppPrefs.getInstance().getRefreshTime(this, "到店记录");
        Date curDate = new Date();
        String timestr = AppUtils.formatRefreshTime(curDate, dateTime);
        // A "1分钟内" result is shown as 刚刚刷新; any other interval gets 更新 appended.
        if(timestr.equals("1分钟内")){
            mPullableLayout.setRefreshTime("刚刚刷新");
        }else{
            mPullableLayout.setRefreshTime(timestr + "更新");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the initial load starts here rather than
        // in initContent.
        if (null != refreshController) {
            fail.showContent(mPullableLayout, fail);
            refreshController.triggerRefresh();
        }
    }

    private void bindTitle() {
        title.setText("到店记录");
        // formatUserName receives the phone number, uuid and mac id to build the user label in the
        // heading.
        storeRecordTitle.setText("用户" + AppUtils.formatUserName(phoneNumber,uuid,macId) + "的到店记录");
    }

    private void bindListeners() {
        backImage.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.include_img_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onSuccess(List<MUserModelDetailVO> result, boolean isLoadMore, boolean isRefresh, Date refreshTime) {
        // sortRecords reorders the list in place and returns it, so details and result are the
        // same list. Load more reuses the adapter created by an earlier refresh; when both flags
        // are false nothing is shown.
        details = sortRecords(result);
        if (isRefresh) {
            adapter = new StoreRecordAdapter(this, details);
            adapter.setDetails(details);
            mList.setAdapter(adapter);
        } else if (isLoadMore) {
            adapter.setDetails(details);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void showPage(int pageShowing) {
        // Only page 1 counts as empty; old rows are cleared before the empty-state view replaces
        // the list.
        if (pageShowing == 1) {
            if(adapter != null){
                adapter.clearDetails();
                adapter.notifyDataSetChanged();
            }
            fail.showEmptyState(mPullableLayout,fail, HJLoadFailImageView.EmptyType.oldUser);

        }
    }
    @Override
    public void onError() {
        // The error view appears only when nothing has been shown yet; later errors leave loaded
        // rows visible. The retry listener is attached once and starts a fresh refresh.
        if(adapter == null){
            fail.showNetworkError(mPullableLayout, fail);
            if (null == fail.getListener()) {
                fail.setListener(new HJLoadFailImageView.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (null != refreshController) {
                            fail.showContent(mPullableLayout, fail);
                            refreshController.triggerRefresh();
                        }
                    }
                });
            }
        }
    }


    /** 按到店时间冒泡排序*/
    private List<MUserModelDetailVO> sortRecords(List<MUserModelDetailVO> result) {
        // Bubble sort in place, swapping neighbours whenever isAfter rejects their order,
        // and returning the same list. Lists of 0 or 1 records skip the loops because n-1 ≤ 0. It
        // makes n(n-1)/2 comparisons, for example 45 for 10 records.
        int n = result.size(); //列表的长度
        // This initial value is overwritten before it is read.
        MUserModelDetailVO temp = new MUserModelDetailVO(); //声明一个临时变量


        // After pass i, the last i+1 positions are in their final place, so the inner loop stops
        // before them.
        for(int i=0;i<n-1;i++){
            for(int j=0;j<n-i-1;j++){
                Date date1 = result.get(j).getLandingDate();
                Date date2 = result.get(j+1).getLandingDate();
                if(!AppUtils.isAfter(date1,date2)){
                    temp = result.get(j);
                    result.set(j, result.get(j+1));
                    result.set(j+1, temp);
                }

            }

        }
        return result;
    }
}
