/*
 * Shows one business's potential-customer list in a pull-to-refresh list view, using MUserModelVO
 * items and the potential-user refresh type. onCreateView reads businessId and wires the views. It
 * then binds the inherited refresh helper, which reports back through onSuccess, showPage and
 * onError. Results reach the adapter in the order received. The pull listener and
 * updateRefreshTime must use the same 潜在客户 preference key.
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
import com.calrezo.module.newuser.adapter.PotentialUserAdapter;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.pulltorefresh.PullableListView;
import com.calrezo.service.networkservice.busimanagehttpmodel.MUserModelVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJLoadFailImageView;

import java.util.Date;
import java.util.List;

public class HJPotentialUserFragment extends HJLazyLoadFragment implements AbstractRefreshHelper.PageCallback<List<MUserModelVO>>{

    public HJPotentialUserFragment(){

    }

    private View rootView;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private PotentialUserAdapter adapter;
    private String businessId;
    private HJLoadFailImageView failView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_layout_potentialuser, container, false);
        // The arguments bundle must hold businessId before initViews runs, because the helper is
        // created with it.
        businessId = getArguments().getString("businessId");
        initViews();
        return rootView;
    }

    private void initViews() {
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_potential_view);
        listView = (PullableListView) rootView.findViewById(R.id.list_potential);
        failView = rootView.findViewById(R.id.potential_fail);
        refreshLayout.setListener(new PullToRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Saves the pull time under the key that updateRefreshTime later reads back and
                // formats.
                AppPrefs.getInstance().setRefreshTime(new Date(),getContext(),"潜在客户");
            }

            @Override
            public void onLoadMore() {
                updateRefreshTime();
            }
        });

        // The helper is created only once per fragment instance. A rebuilt view binds the existing
        // helper to its new layout and list.
        if (refreshHelper == null) {
            // Unlike the other two tabs, this uses re_potentialUser with 0 as the trailing
            // argument.
            refreshHelper = HJRefreshFactory.createHelper(HJRefreshFactory.RefreshEnum.re_potentialUser,getActivity(),businessId,0);
        }

        refreshHelper.bindView(refreshLayout, listView, this);
        loadIfNeeded();
    }

    private void updateRefreshTime() {
        String time = AppUtils.formatRefreshTime(new Date(),AppPrefs.getInstance().getRefreshTime(getContext(),"潜在客户"));
        // Depends on formatRefreshTime returning exactly this wording. Other text gets 更新 appended.
        if (time.equals("1分钟内")) {
            refreshLayout.setRefreshTime("刚刚刷新");
        } else {
            refreshLayout.setRefreshTime(time+"更新");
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

    @Override
    public void onSuccess(List<MUserModelVO> result, boolean needAppend, boolean firstPage, java.util.Date maxbroadDate) {
        // A first page replaces the adapter entirely. A later page updates it only when needAppend
        // is true and otherwise changes nothing.
        if (firstPage){
            adapter = new PotentialUserAdapter(getContext(),result);
            adapter.setUsers(result);
            listView.setAdapter(adapter);
        }else if (needAppend){
            adapter.setUsers(result);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showPage(int pageCnt) {
        // A page count of one empties the list, flags the tab to load again and shows the
        // potential-customer empty state.
        if (pageCnt == 1) {
            if (adapter != null) {
                adapter.clearUsers();
                adapter.notifyDataSetChanged();
            }
            needsLoad = true;
            failView.showEmptyState(refreshLayout, failView, HJLoadFailImageView.EmptyType.potentialUser);
        }
    }

    @Override
    public void onError() {
        // Errors are shown only before any adapter exists, so rows already on screen stay put. The
        // retry listener is set once and triggers a reload after restoring the content view.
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
}
