/*
 * Shows one business's old-customer list in a pull-to-refresh list view, following the same flow
 * as the new-customer tab but keeping results in the order received. onCreateView reads the
 * businessId argument, wires the refresh layout and binds the inherited refresh helper. That
 * helper reports back through onSuccess, showPage and onError. The adapter also receives
 * businessId. The pull listener and updateRefreshTime must share the 老客户 preference key.
 */
package com.calrezo.module.newuser.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.helper.refreshhelper.AbstractRefreshHelper;
import com.calrezo.common.helper.refreshhelper.HJRefreshFactory;
import com.calrezo.main.R;
import com.calrezo.module.news.fragment.HJLazyLoadFragment;
import com.calrezo.module.newuser.adapter.OldUserAdapter;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.pulltorefresh.PullableListView;
import com.calrezo.service.networkservice.busimanagehttpmodel.MStaticUserModelVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJLoadFailImageView;

import java.util.Date;
import java.util.List;

public class HJOldUserFragment extends HJLazyLoadFragment implements AbstractRefreshHelper.PageCallback<List<MStaticUserModelVO>> {

    public HJOldUserFragment() {

    }

    private View rootView;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private OldUserAdapter adapter;
    private String businessId;
    private HJLoadFailImageView failView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_layout_olduser, container, false);
        // Must be present in the fragment arguments, because it feeds both the refresh helper and
        // the adapter.
        businessId = getArguments().getString("businessId");
        initViews();
        return rootView;
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.refresh_olduser_view);
        listView = rootView.findViewById(R.id.list_olduser);
        failView = rootView.findViewById(R.id.olduser_fail);

        refreshLayout.setListener(new PullToRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Stores the time that updateRefreshTime later formats against the current moment.
                AppPrefs.getInstance().setRefreshTime(new Date(),getContext(),"老客户");
            }

            @Override
            public void onLoadMore() {
                updateRefreshTime();
            }
        });
        // The helper is created once per fragment instance, so a rebuilt view rebinds the same
        // helper.
        if (refreshHelper == null){
            // Same enum as the new-customer tab, with 2 as the trailing argument in place of 1.
            refreshHelper = HJRefreshFactory.createHelper(HJRefreshFactory.RefreshEnum.re_userStatistics,getActivity(),businessId,2);
        }


        refreshHelper.bindView(refreshLayout, listView, this);
        loadIfNeeded();
    }

    private void updateRefreshTime() {
        String time = AppUtils.formatRefreshTime(new Date(), AppPrefs.getInstance().getRefreshTime(getContext(), "老客户"));
        // Exact match on formatRefreshTime's wording. Anything else gets 更新 appended.
        if (time.equals("1分钟内")) {
            refreshLayout.setRefreshTime("刚刚刷新");
        } else {
            refreshLayout.setRefreshTime(time + "更新");
        }
    }

    @Override
    public void onSuccess(List<MStaticUserModelVO> result, boolean needAppend, boolean firstPage, java.util.Date maxbroadDate) {

        if (firstPage){
            // The first page builds a new adapter. Later pages reuse it only when needAppend is
            // true and are ignored otherwise.
            adapter = new OldUserAdapter(getContext(),result,businessId);
            adapter.setUsers(result);
            listView.setAdapter(adapter);
        }else if (needAppend){
            adapter.setUsers(result);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showPage(int pageCnt) {
        // Only a count of one is handled: rows are cleared, the tab is flagged to load again and
        // the old-customer empty state is shown.
        if (pageCnt == 1) {
            if (adapter != null) {
                adapter.clearUsers();
                adapter.notifyDataSetChanged();
            }
            needsLoad = true;
            failView.showEmptyState(refreshLayout,failView,HJLoadFailImageView.EmptyType.oldUser);
        }
    }

    @Override
    public void onError() {
        // The network error view appears only before any first page has built an adapter. The
        // retry listener is added once and reloads after restoring the content view.
        if (adapter == null) {
            needsLoad = true;
            failView.showNetworkError(refreshLayout, failView);
            if (failView.getListener() == null) {
                failView.setListener(new HJLoadFailImageView.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        failView.showContent(refreshLayout, failView);
                        loadIfNeeded();
                    }
                });
            }
        }
    }

    @Override
    protected void loadData() {
        loadIfNeeded();
    }

    public void refresh() {
        if (refreshHelper != null) {
            refreshHelper.triggerRefresh();
        }
    }
}
