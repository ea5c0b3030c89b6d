/*
 * Lazy-loaded tab that lists the user's cards, with a header counter of how many tickets can be
 * received and a button that opens the receive records. Each onCreateView binds a RefreshHelper to
 * the new views, clears the adapter and triggers a load; results come back through onSuccess,
 * onReset and onError. The counter is driven by ticketCount: onSuccess sets it from the result
 * total, and the adapter's OnCardRemovedListener lowers it by one for each removed card.
 */
package com.calrezo.module.promotions.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrezo.common.helper.refreshhelperid.HJRefreshByIdFactory;
import com.calrezo.common.helper.refreshhelperid.IdRefreshHelperBase;
import com.calrezo.common.helper.userhelper.HJUserFactory;
import com.calrezo.main.R;
import com.calrezo.module.news.fragment.HJLazyLoadFragment;
import com.calrezo.module.promotions.adapter.TicketCardAdapter;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.pulltorefresh.PullableListView;
import com.calrezo.service.networkservice.httpmodel.FindUTicketListResult;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJLoadFailImageView;

/**
 * 优惠页面 "我的卡券"
 */
public class HJMyCardFragment extends HJLazyLoadFragment implements IdRefreshHelperBase.RefreshCallback<FindUTicketListResult> {

//-----------------------------------------组件---------------------------------------------
    private View rootView;                                  //视图
    private PullToRefreshLayout refreshLayout;              //刷新组件
    private PullableListView listView;                      //列表
    /**
     * Counter label; every update passes its text through AppUtils.formatString with the current
     * context.
     */
    private TextView countText;                             //可领取卡券数量
    private TextView receiveText;                           //领取按钮
    private HJLoadFailImageView failView;               //错误、空视图

//-----------------------------------------对象---------------------------------------------
    private TicketCardAdapter adapter                       = null ;                        //适配器

//--------------------------------------------------------------------------------------
//        功能：生命初始化
//--------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView                                            = inflater.inflate(R.layout.fragment_mycard, null);
        refreshLayout                                       = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_mycard_view);
        listView                                           = (PullableListView) rootView.findViewById(R.id.mycard_list);
        countText                                           = (TextView) rootView.findViewById(R.id.tx_mycard_number);
        // On first creation `ticketCount` is still 0, so this shows zero until `onSuccess` sets
        // the real number.
        countText.setText(AppUtils.formatString(ticketCount+"个可领取卡券", getContext()));
        receiveText                                         = (TextView) rootView.findViewById(R.id.tx_mycard_nreceive);
        failView                                            = (HJLoadFailImageView) rootView.findViewById(R.id.mycard_fail);

        receiveText.setOnClickListener(receiveClickListener);

        // The helper is dropped with the view, so each new view tree gets its own.
        if (refreshIdHelper == null) {
            refreshIdHelper                                 = HJRefreshByIdFactory.create(HJRefreshByIdFactory.RefreshByIdEnum.re_card, getActivity(), null, null);
        }
        refreshIdHelper.bindView(refreshLayout, listView, this);
        // A new view starts with no adapter, so the first result attaches one with this view's
        // helper.
        adapter = null;

        // Because this is set to true right before the check, every new view calls loadIfNeeded at
        // once instead of waiting for the lazy-load path.
        loadOnCreate = true;
        if (loadOnCreate) {
            loadIfNeeded();
        }

        return rootView;
    }

    //--------------------------------------------------------------------------------------
//        功能：load数据
//--------------------------------------------------------------------------------------
    @Override
    protected void loadData() {
        // Lazy-load entry point; both loading paths end in loadIfNeeded.
        loadIfNeeded();
    }

//--------------------------------------------------------------------------------------
//        功能：load数据
//--------------------------------------------------------------------------------------
    @Override
    protected void loadIfNeeded() {
        // This override ignores needsLoad: it refreshes whenever a helper exists, first switching
        // failView back to the content view.
        if(refreshIdHelper != null) {
            failView.showContent(refreshLayout, failView);
            refreshIdHelper.triggerRefresh();
        }
    }

//--------------------------------------------------------------------------------------
//        功能：刷新数据
//--------------------------------------------------------------------------------------
    private int ticketCount                                 = 0;
    @Override
    public void onSuccess(FindUTicketListResult result, boolean forceReload) {
        // The count comes from the result's total, not from the list length, so a total of 5 shows
        // 5个可领取卡券.
        ticketCount                                         = result.getTotalNumber();
        countText.setText(AppUtils.formatString(ticketCount+"个可领取卡券", getContext()));
        if (adapter == null) {
            // The adapter is created on each view's first result and gets the helper plus a callback
            // that decrements the count when a card is removed.
            adapter                                         = new TicketCardAdapter(getActivity(), refreshIdHelper, new OnCardRemovedListener() {
                @Override
                public void onCardRemoved() {
                   // Keeps the count from dropping below zero: at 1, one removal gives 0, and
                   // further removals leave it at 0.
                   if(ticketCount > 0) {
                       ticketCount -= 1;
                   }
                    countText.setText(AppUtils.formatString(ticketCount+"个可领取卡券", getContext()));
                }
            });
            // Tickets are set before the adapter is attached, so the list already has its rows
            // when it is first laid out.
            adapter.setTickets(result.getTicketVos());
            listView.setAdapter(adapter);
        } else {
            adapter.setTickets(result.getTicketVos());
            adapter.notifyDataSetChanged();
        }
    }
//--------------------------------------------------------------------------------------
//        功能：清空数据
//--------------------------------------------------------------------------------------
    @Override
    public void onReset(int type) {
        // Only type 1 is handled: the adapter is emptied but kept, the label shows zero and the
        // card empty state replaces the list.
        if(type == 1){
            if(adapter != null) {
                adapter.clearTickets();
                adapter.notifyDataSetChanged();
            }
            // `needsLoad` is set again on an empty result. `onSuccess` never sets it.
            needsLoad = true;
            countText.setText(AppUtils.formatString("0个可领取卡券", getContext()));
            failView.showEmptyState(refreshLayout, failView, HJLoadFailImageView.EmptyType.card);
        }
    }
//--------------------------------------------------------------------------------------
//        功能：刷新失败
//--------------------------------------------------------------------------------------
    @Override
    public void onError() {
        // Only a failure while this view has no adapter shows the error view and sets needsLoad;
        // once rows exist, a failed refresh keeps them.
        if(adapter == null) {
            needsLoad = true;
            failView.showNetworkError(refreshLayout, failView);
            // The retry listener is set once, and its retry repeats the steps of loadIfNeeded.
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
//        功能：monitor----->领取
//--------------------------------------------------------------------------------------
    private View.OnClickListener receiveClickListener       = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tx_mycard_nreceive:
                    // The receive records screen is opened through the helper from HJUserFactory,
                    // not started directly here.
                    HJUserFactory.createUserHelper(getContext()).openReceiveRecords();
                    break;
            }
        }
    };

    /**
     * 卡券被移除时的回调
     */
    public interface OnCardRemovedListener {
        /**
         * Passed to TicketCardAdapter in onSuccess; the implementation there lowers ticketCount
         * and rewrites the counter label.
         */
        void onCardRemoved();
    }
}
