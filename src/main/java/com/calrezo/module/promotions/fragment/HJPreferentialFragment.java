/*
 * Lazy-loaded tab that lists promotions in a pull-to-refresh list. onCreateView binds a
 * RefreshHelper built for promotions to the new views and triggers a load; results arrive through
 * onSuccess, onReset and onError. The adapter is created on the first result and kept for as long
 * as the fragment instance lives, so a new view shows the earlier rows right away while the
 * refresh runs. An empty result shows the promotion empty state, and a failure before the first
 * result shows a retry view.
 */
package com.calrezo.module.promotions.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrezo.common.helper.refreshhelperid.HJRefreshByIdFactory;
import com.calrezo.common.helper.refreshhelperid.IdRefreshHelperBase;
import com.calrezo.main.R;
import com.calrezo.module.news.fragment.HJLazyLoadFragment;
import com.calrezo.module.promotions.adapter.PreferentialAdapter;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.pulltorefresh.PullableListView;
import com.calrezo.service.networkservice.httpmodel.PromotionVO;
import com.calrezo.view.HJLoadFailImageView;

import java.util.List;

/**
 * 优惠页面 -- 优惠券内容
 */
public class HJPreferentialFragment extends HJLazyLoadFragment implements IdRefreshHelperBase.RefreshCallback<List<PromotionVO>> {

// ------------------------------ View ----------------------------------
    private PullableListView listView;                      //列表
    private PullToRefreshLayout refreshLayout;              //刷新控件
    private HJLoadFailImageView failView;               //错误、空视图

//-----------------------------------------对象--------------------------------------------
    private PreferentialAdapter adapter                     = null;                         //适配器


// --------------------------------------------------------------------------------------
//        功能：生命周期初始化函数
// --------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with the container for its layout params but not attached, since the fragment
        // manager adds the returned view itself.
        View view                                           = inflater.inflate(R.layout.fragment_promotions, container, false);
        refreshLayout                                       = (PullToRefreshLayout) view.findViewById(R.id.refresh_mycard_view);
        listView                                            = (PullableListView) view.findViewById(R.id.listView2);
        failView                                            = (HJLoadFailImageView) view.findViewById(R.id.preferential_fail);
        // An adapter left from an earlier view is attached to the new list at once, so the old
        // rows show before the refresh completes.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }

        // The helper is dropped with the view, so each `onCreateView` creates one and binds it to
        // the new views.
        if (refreshIdHelper == null) {
            refreshIdHelper                                 = HJRefreshByIdFactory.create(HJRefreshByIdFactory.RefreshByIdEnum.re_promotion, getActivity(), null, null);
        }
        refreshIdHelper.bindView(refreshLayout, listView, this);

        // Set to true right before the check, so every view creation starts a load immediately.
        loadOnCreate = true;
        if (loadOnCreate) {
            loadIfNeeded();
        }


        return view;
    }

//--------------------------------------------------------------------------------------
//        功能：load数据
//--------------------------------------------------------------------------------------
    @Override
    protected void loadData() {
        // Lazy-load entry point that uses the same refresh path as onCreateView.
        loadIfNeeded();
    }

//--------------------------------------------------------------------------------------
//        功能：刷新数据
//--------------------------------------------------------------------------------------
    @Override
    public void onSuccess(List<PromotionVO> list, boolean forceReload) {
        if (adapter == null) {
            // Created only on the first result; later results replace the promotions and notify
            // the existing adapter.
            adapter                                         = new PreferentialAdapter(getActivity(), getActivity());
            adapter.setPromotions(list);
            listView.setAdapter(adapter);
        } else {
            adapter.setPromotions(list);
            adapter.notifyDataSetChanged();
        }
    }
//--------------------------------------------------------------------------------------
//        功能：初始化数据
//--------------------------------------------------------------------------------------
    @Override
    public void onReset(int type) {
        // Only type 1 is handled: the adapter is emptied but kept, needsLoad is set and the
        // promotion empty state is shown.
        if(type == 1){
            if(adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            needsLoad = true;
            failView.showEmptyState(refreshLayout, failView, HJLoadFailImageView.EmptyType.card_pro);
        }
    }
//--------------------------------------------------------------------------------------
//        功能：刷新失败
//--------------------------------------------------------------------------------------
    @Override
    public void onError() {
        // Only a failure before any adapter exists shows the error view and sets needsLoad; once
        // rows are shown, failures leave them in place.
        if(adapter == null) {
            needsLoad = true;
            failView.showNetworkError(refreshLayout, failView);
            // The retry listener is attached once, reused for later errors, and repeats the steps
            // of loadIfNeeded.
            if(failView.getListener() == null) {
                failView.setListener(new HJLoadFailImageView.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (refreshIdHelper != null) {
                            failView.showContent(refreshLayout, failView);
                            refreshIdHelper.triggerRefresh();
                        }
                    }
                });
            }
        }
    }

//--------------------------------------------------------------------------------------
//        功能：load数据
//--------------------------------------------------------------------------------------
    @Override
    protected void loadIfNeeded() {
        // Refreshes whenever a helper exists, regardless of needsLoad, after switching failView
        // back to the content view.
        if(refreshIdHelper != null) {
            failView.showContent(refreshLayout, failView);
            refreshIdHelper.triggerRefresh();
        }
    }

}
