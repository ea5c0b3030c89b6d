package com.calrezo.module.merchant.promotemanage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.helper.refreshhelper.AbstractRefreshHelper;
import com.calrezo.common.helper.refreshhelper.HJRefreshFactory;
import com.calrezo.main.R;
import com.calrezo.module.merchant.promotemanage.activity.HJCardOrPromoteDetailActivity;
import com.calrezo.module.merchant.promotemanage.adapter.PromoteAdapter;
import com.calrezo.module.news.fragment.HJLazyLoadFragment;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.pulltorefresh.PullableListView;
import com.calrezo.service.networkservice.busimanagehttpmodel.MPromotionVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJLoadFailImageView;

import java.util.Date;
import java.util.List;

/**
 *
 * 已发布促销列表（发布后的促销不能删除，点击查看详情）
 */
public class HJPromoteListFragment extends HJLazyLoadFragment implements AbstractRefreshHelper.PageCallback<List<MPromotionVO>> {

    /**
     * Server status of a published promotion.
     */
    private static final int STATUS_PUBLISHED = 4;

    private String businessId;
    private String type;
    private String businessName;
    private String businessAddress;
    private String roleId;
    private String startDate;
    private String endDate;
    //视图
    private View rootView;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private HJLoadFailImageView failImage;
    private PromoteAdapter adapter;
    private List<MPromotionVO> promotes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_promote_list, container, false);
        businessId = getArguments().getString("businessId");
        type = getArguments().getString("type");
        businessName = getArguments().getString("businessName");
        businessAddress = getArguments().getString("businessAddress");
        roleId = getArguments().getString("roleId");
        initViews();
        return rootView;
    }

    private void initViews() {
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_promote_view);
        listView = (PullableListView) rootView.findViewById(R.id.list_promote);
        failImage = (HJLoadFailImageView) rootView.findViewById(R.id.promote_fail);

        // The refresh time is stored under the tab name, like the other tabs.
        refreshLayout.setListener(new PullToRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                AppPrefs.getInstance().setRefreshTime(new Date(), getContext(), type);
            }

            @Override
            public void onLoadMore() {
                updateRefreshTime();
            }
        });
        if (refreshHelper == null) {
            refreshHelper = HJRefreshFactory.createHelper(HJRefreshFactory.RefreshEnum.re_promoteList, getActivity(),
                    businessId, startDate, endDate, STATUS_PUBLISHED);
        }
        refreshHelper.bindView(refreshLayout, listView, this);
        if (adapter != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
        }
        loadIfNeeded();
    }

    private void updateRefreshTime() {
        String str = AppUtils.formatRefreshTime(new Date(), AppPrefs.getInstance().getRefreshTime(getContext(), type));
        if (str.equals("1分钟内")) {
            refreshLayout.setRefreshTime("刚刚刷新");
        } else {
            refreshLayout.setRefreshTime(str + "更新");
        }
    }

    @Override
    public void onSuccess(List<MPromotionVO> promoteList, boolean isDownPullRefresh, boolean hasMore, Date lastRefreshTime) {
        // promotes is the same list given to the adapter; item clicks index into it.
        promotes = promoteList;
        if (adapter == null) {
            adapter = new PromoteAdapter(getContext(), promoteList);
            adapter.setData(promoteList);
            adapter.setFilter(businessName, businessAddress, roleId, businessId);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(promoteList);
            adapter.setFilter(businessName, businessAddress, roleId, businessId);
            adapter.notifyDataSetChanged();
        }
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void showPage(int pageNumber) {
        if (pageNumber == 1) {
            needsLoad = true;
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            failImage.showEmptyState(refreshLayout, failImage, HJLoadFailImageView.EmptyType.newsType);
        }
    }

    @Override
    public void onError() {
        if (adapter == null) {
            needsLoad = true;
            failImage.showNetworkError(refreshLayout, failImage);
            if (failImage.getListener() == null) {
                failImage.setListener(new HJLoadFailImageView.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        failImage.showContent(refreshLayout, failImage);
                        refreshData();
                    }
                });
            }
        }
    }

    @Override
    protected void loadData() {
        if (refreshHelper != null) {
            loadIfNeeded();
        }
    }

    /**
     * Stores the date range; refreshData applies it.
     */
    public void setFilter(String start, String end) {
        this.startDate = start;
        this.endDate = end;
    }

    /**
     * Builds a new helper with the current dates and reloads. Before the view exists this does
     * nothing; the first load then uses the stored dates.
     */
    public void refreshData() {
        if (refreshHelper != null) {
            refreshHelper = HJRefreshFactory.createHelper(HJRefreshFactory.RefreshEnum.re_promoteList, getActivity(),
                    businessId, startDate, endDate, STATUS_PUBLISHED);
            refreshHelper.bindView(refreshLayout, listView, this);
            failImage.showContent(refreshLayout, failImage);
            refreshHelper.triggerRefresh();
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MPromotionVO promote = promotes.get(position);
            Intent intent = new Intent(getContext(), HJCardOrPromoteDetailActivity.class);
            intent.putExtra("promoteId", promote.getId());
            intent.putExtra("promoteType", promote.getCategory());
            intent.putExtra("ststus", promote.getStatus());
            intent.putExtra("businessId", businessId);
            intent.putExtra("businessName", businessName);
            intent.putExtra("businessAddress", businessAddress);
            intent.putExtra("roleId", roleId);
            getActivity().startActivityForResult(intent, 50);
        }
    };
}
