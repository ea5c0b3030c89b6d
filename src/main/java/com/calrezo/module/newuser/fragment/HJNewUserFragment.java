/*
 * Shows one business's new-customer list in a pull-to-refresh list view, ordered so the latest
 * last landing date comes first. onCreateView reads the businessId argument, wires the refresh
 * layout and binds the inherited refresh helper. That helper reports back through onSuccess,
 * showPage and onError. onSuccess builds the adapter on the first page and updates it on appended
 * pages, while onError shows a retry view only if no adapter exists yet. The pull listener and
 * updateRefreshTime must use the same 新客户 preference key.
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
import com.calrezo.module.newuser.adapter.NewUserAdapter;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.pulltorefresh.PullableListView;
import com.calrezo.service.networkservice.busimanagehttpmodel.MStaticUserModelVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJLoadFailImageView;

import java.util.Date;
import java.util.List;

public class HJNewUserFragment extends HJLazyLoadFragment implements AbstractRefreshHelper.PageCallback<List<MStaticUserModelVO>> {

    public HJNewUserFragment(){

    }

    private View rootView;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private NewUserAdapter adapter;
    private String businessId;
    private List<MStaticUserModelVO> userList;
    private HJLoadFailImageView failView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_layout_newuser, container, false);
        // The fragment must be created with an arguments bundle that holds businessId. It is read
        // before initViews because the refresh helper is created with it.
        businessId = getArguments().getString("businessId");
        initViews();
        return rootView;
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.refresh_newuser_view);
        listView = rootView.findViewById(R.id.list_newuser);
        failView = rootView.findViewById(R.id.newuser_fail);
        refreshLayout.setListener(new PullToRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Stores the refresh moment under the key that updateRefreshTime reads, so the
                // label shown later is measured from this pull.
                AppPrefs.getInstance().setRefreshTime(new Date(),getContext(),"新客户");
            }

            @Override
            public void onLoadMore() {
                updateRefreshTime();
            }
        });
        // The helper is created only once per fragment instance. When the view is rebuilt, the
        // existing helper is bound to the new views rather than replaced.
        if (refreshHelper == null) {
            // Uses the same enum as the old-customer tab, with 1 as the trailing argument where
            // that tab passes 2.
            refreshHelper = HJRefreshFactory.createHelper(HJRefreshFactory.RefreshEnum.re_userStatistics,getActivity(),businessId,1);
        }


        refreshHelper.bindView(refreshLayout, listView, this);
        loadIfNeeded();
    }

    /**
     * 更新刷新时间
     */
    private void updateRefreshTime() {
        String time = AppUtils.formatRefreshTime(new Date(),AppPrefs.getInstance().getRefreshTime(getContext(),"新客户"));
        // Matches the exact wording formatRefreshTime returns. Any other text is shown with 更新 appended.
        if (time.equals("1分钟内")) {
            refreshLayout.setRefreshTime("刚刚刷新");
        } else {
            refreshLayout.setRefreshTime(time+"更新");
        }
    }

    @Override
    public void onSuccess(List<MStaticUserModelVO> result, boolean needAppend, boolean firstPage, java.util.Date maxbroadDate) {
        // The incoming list is reordered in place and kept in userList. That same list object is
        // then passed to the adapter.
        userList = sortByLastLandingDate(result);
        // A first page always gets a fresh adapter set on the list. A later page with needAppend
        // false changes nothing.
        if (firstPage){
            adapter = new NewUserAdapter(getContext(),userList);
            adapter.setUsers(userList);
            listView.setAdapter(adapter);
        }else if (needAppend){
            adapter.setUsers(userList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showPage(int pageCnt) {
        // A page count of one clears any shown rows, flags the tab to load again and shows the
        // new-customer empty state. Other counts are ignored here.
        if (pageCnt == 1) {
            if (adapter != null) {
                adapter.clearUsers();
                adapter.notifyDataSetChanged();
            }
            needsLoad = true;
            failView.showEmptyState(refreshLayout,failView,HJLoadFailImageView.EmptyType.newUser);
        }
    }

    @Override
    public void onError() {
        // Acts only while no first page has succeeded. Once an adapter exists, errors leave the
        // shown rows in place.
        if (adapter == null) {
            needsLoad = true;
            failView.showNetworkError(refreshLayout, failView);
            // The retry listener is attached only once, so repeated errors reuse it. Tapping retry
            // restores the content view and asks for a load again.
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

    /**
     * 按照最后登入时间的降序排列
     */
    private List<MStaticUserModelVO> sortByLastLandingDate(List<MStaticUserModelVO> userList) {
        // This is a bubble sort that swaps a pair whenever the left date is not after the right
        // one, which moves the earliest dates to the end. For times 1, 3, 2, the first pass gives
        // 3, 1, 2 and then 3, 2, 1. The second pass finds 3 after 2 and leaves the list alone.
        // Lists of zero or one entry skip the loops, and the passed list itself is reordered and
        // returned.
        int len = userList.size();
        MStaticUserModelVO temVo = new MStaticUserModelVO();
        for(int i=0;i<len-1;i++){
            for(int j=0;j<len-i-1;j++){
                if (!(AppUtils.isAfter(userList.get(j).getLastLandingDate(), userList.get(j + 1).getLastLandingDate()))) {
                    temVo = userList.get(j);
                    userList.set(j, userList.get(j + 1));
                    userList.set(j + 1, temVo);
                }

            }
        }

        return userList;

    }
}
