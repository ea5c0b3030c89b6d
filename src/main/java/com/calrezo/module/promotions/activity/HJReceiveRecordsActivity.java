/*
 * Shows the signed-in user's received tickets in a pull-to-refresh list, where a left swipe
 * reveals a remove action. initContent builds the views and binds a RefreshHelper with this
 * activity as its RefreshCallback. onResume triggers a refresh, and the results come back through
 * onSuccess, onReset or onError. The first successful result creates the adapter and swipe menu,
 * and later results swap in the new ticket list; tickets with status 2 are dropped before display.
 * Removing a ticket calls NetworkApi.deleteUserTicket, and the row leaves the list only after that
 * request succeeds.
 */
package com.calrezo.module.promotions.activity;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.common.HJBaseActivity;
import com.calrezo.common.helper.refreshhelperid.HJRefreshByIdFactory;
import com.calrezo.common.helper.refreshhelperid.IdRefreshHelperBase;
import com.calrezo.common.helper.refreshhelperid.RefreshHelper;
import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.merchant.administrator.view.HJSwipeMenu;
import com.calrezo.module.merchant.administrator.view.HJSwipeMenuItem;
import com.calrezo.module.merchant.administrator.view.HJSwipeMenuListView;
import com.calrezo.module.merchant.administrator.view.SwipeMenuCreator;
import com.calrezo.module.merchant.administrator.view.SwipeMenuListListeners;
import com.calrezo.module.promotions.adapter.TicketAdapter;
import com.calrezo.module.userInfo.activity.util.HJProgressDialog;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.FindUTicketListResult;
import com.calrezo.service.networkservice.httpmodel.PromotionVO;
import com.calrezo.service.networkservice.httpmodel.TicketVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.exception.HttpException;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 领取记录页面
 */
public class HJReceiveRecordsActivity extends HJBaseActivity implements IdRefreshHelperBase.RefreshCallback<FindUTicketListResult> {
// ----------------------------------------常量---------------------------------------------
    private static final String TAG = "ReceiveRecordsActivity";          //log tag

// ----------------------------------------对象---------------------------------------------
    protected RefreshHelper refreshHelper                   = null;                         //刷新框架对象
    /**
     * Besides marking the first load for onSuccess, a null value makes onError show the
     * network-error view; once it is set, later failures leave the current list on screen.
     */
    private TicketAdapter adapter;                                          //适配器对象
    /**
     * Created on the first remove tap and reused for later deletions; it is shown before each
     * delete request and dismissed in both request callbacks.
     */
    private HJProgressDialog progressDialog                 = null;

//-----------------------------------------组件---------------------------------------------
    private PullToRefreshLayout refreshLayout;              //刷新控件
    private HJSwipeMenuListView listView;                   //列表
    private TextView titleView;                             //标题
    private ImageView backView;                             //返回
    /**
     * Swaps the refresh layout for an error or empty view; showContent switches back to the list
     * before each new refresh.
     */
    private HJLoadFailImageView failView;                   //错误、空视图
//-----------------------------------------变量---------------------------------------------
    private List<TicketVO> tickets;                         //领取记录

//--------------------------------------------------------------------------------------
//        功能：初始化界面内容
//--------------------------------------------------------------------------------------
    @Override
    protected void initContent() {

        setContentView(R.layout.activity_hjreceive_records);
        refreshLayout                                       = (PullToRefreshLayout) this.findViewById(R.id.refresh_receive_view);
        refreshLayout.setListener(new PullToRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Stores the current time under the key 领取记录, the same key updateRefreshTime reads
                // to build its label.
                AppPrefs.getInstance().setRefreshTime(new Date(), HJReceiveRecordsActivity.this, "领取记录");
            }

            @Override
            public void onLoadMore() {
                // Only the displayed time label is updated here; no load is started from this
                // callback.
                updateRefreshTime();
            }
        });
        failView                                            = (HJLoadFailImageView) findViewById(R.id.receive_record_fail);
        listView                                            = (HJSwipeMenuListView) findViewById(R.id.list_receive);
        listView.addFooterView(LayoutInflater.from(this).inflate(R.layout.view_list_receive, null), null, true);        //在底部偏移列表item高度
        // This header is why the swipe check and the menu handler offset the list position by one.
        listView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.view_list_receive, null), null, true);        //在顶部偏移列表item高度

        titleView                                           = (TextView) findViewById(R.id.include_tx_title);
        backView                                            = (ImageView) findViewById(R.id.include_img_back);
        titleView.setText("领取记录");

        if (refreshHelper == null) {
            // Built only when no helper exists yet, so another initContent call keeps the existing
            // helper and its state.
            refreshHelper                                   = HJRefreshByIdFactory.create(HJRefreshByIdFactory.RefreshByIdEnum.re_card, this, "1", null);
        }
        // Registers this activity as the callback, so load results arrive in onSuccess, onReset
        // and onError.
        refreshHelper.bindView(refreshLayout, listView, this);
        backView.setOnClickListener(backClickListener);
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(refreshHelper != null) {
            // Hides any empty or error view left by the previous load before asking the helper to
            // reload, so the list area is visible during the refresh.
            failView.showContent(refreshLayout, failView);
            refreshHelper.triggerRefresh();
        }
    }

    private void updateRefreshTime() {
        // Formats the gap between now and the time stored by onRefresh; the text 1分钟内 is replaced
        // by 刚刚刷新, and any other text gets 更新 appended.
        String refreshTime                                  = AppUtils.formatRefreshTime(new Date(), AppPrefs.getInstance().getRefreshTime(this, "领取记录"));
        if (refreshTime.equals("1分钟内")) {
            refreshLayout.setRefreshTime("刚刚刷新");
        } else {
            refreshLayout.setRefreshTime(refreshTime + "更新");
        }
    }

//--------------------------------------------------------------------------------------
//        功能：初始化列表与左滑菜单
//--------------------------------------------------------------------------------------
    private void initSwipeMenu() {

        // The adapter and swipe menu are built on the first successful load. `onSuccess` uses a
        // null `adapter` to tell the first load from later ones.
        adapter                                             = new TicketAdapter(this, tickets);
        adapter.setTickets(tickets);
        listView.setAdapter(adapter, new SwipeMenuListListeners.ItemSwipeEnabledCallback() {
            @Override
            public boolean isItemSwipeEnabled(int index) {
                // Reads the tickets field at call time, so it follows the list assigned by each
                // onSuccess; a ticket with status 0 cannot be swiped, and list position 1 checks
                // tickets[0].
                return tickets.get(index - 1).getStatus() != 0;
            }
        });

        SwipeMenuCreator creator                            = new SwipeMenuCreator() {    // create the menu
            @Override
            public void create(HJSwipeMenu menu) {
                // This item gets no background, width or title; it only fills menu index 0, which
                // puts the remove item at index 1, the only index the click handler acts on.
                HJSwipeMenuItem itemGone                    = new HJSwipeMenuItem(
                        HJReceiveRecordsActivity.this);

                menu.addMenuItem(itemGone);

                HJSwipeMenuItem deleteItem                  = new HJSwipeMenuItem(
                        HJReceiveRecordsActivity.this);

                deleteItem.setBackground(new ColorDrawable(ContextCompat.getColor(HJReceiveRecordsActivity.this, R.color.text_red)));
                deleteItem.setWidth(AppUtils.dpToPx(70, HJReceiveRecordsActivity.this));
                deleteItem.setTitle("移除");
                deleteItem.setTitleColor(ContextCompat.getColor(HJReceiveRecordsActivity.this, R.color.colorWhite));
                deleteItem.setTitleSize(18);
                menu.addMenuItem(deleteItem);

            }
        };
        listView.setMenuCreator(creator);                       // set creator
        listView.setOnMenuItemClickListener(new HJSwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, HJSwipeMenu menu, int index) {
                switch (index) {

                    case 1:

                        // Rejects a ticket with status 0 with a toast before any request is sent,
                        // the same rule the swipe callback uses to disable swiping.
                        if (tickets.get(position - 1).getStatus() == 0) {
                            ToastUtil.showErrorToast(HJReceiveRecordsActivity.this, "未兑换的卡券不能删除");
                            return;
                        }

                        if(progressDialog == null) {
                            progressDialog                  = new HJProgressDialog(HJReceiveRecordsActivity.this);
                            progressDialog.setMessage("正在删除");
                        }
                        progressDialog.show();

                        // The adapter's list and the tapped position are captured at tap time, and
                        // the success callback removes position - 1 from this same list.
                        final List<TicketVO> ticketVOList   = adapter.getTickets();
                        TicketVO ticketVO                   = ticketVOList.get(position - 1);
                        // The user id and token for the request come from the current session.
                        UserTokenVO cache                   = AppSession.getInstance().getUserToken();

                        networkApi.deleteUserTicket(cache.getUserId(), cache.getToken(), ticketVO.getId(), AppUtils.getTimestamp(), new TypeReference<PromotionVO>() {
                        }, new NetworkApi.ResultCallback<PromotionVO>() {
                            @Override
                            public void onSuccess2(String t, PromotionVO promotionVO) {
                                // The row is removed only after the server confirms, and
                                // notifyDataSetChanged then redraws the list.
                                progressDialog.dismiss();
                                ticketVOList.remove(position - 1);
                                adapter.notifyDataSetChanged();
                            }

                            //请求异常后的回调方法
                            @Override
                            public void onFailure2(HttpException e, String s) {
                                // On failure the dialog closes and the row stays in the list; no
                                // message is shown.
                                progressDialog.dismiss();
                            }
                        });


                        break;

                }
            }

        });
    }
//--------------------------------------------------------------------------------------
//        功能：刷新数据
//--------------------------------------------------------------------------------------
    @Override
    public void onSuccess(FindUTicketListResult result, boolean forceReload) {
        if (adapter == null) {
            // filterUsable edits the result's own list in place, and that same list becomes
            // tickets.
            tickets                                         = filterUsable(result.getTicketVos());
            initSwipeMenu();
        } else {
            tickets                                         = filterUsable(result.getTicketVos());
            adapter.setTickets(tickets);
            adapter.notifyDataSetChanged();
        }
    }
//--------------------------------------------------------------------------------------
//        功能：清空数据
//--------------------------------------------------------------------------------------
    @Override
    public void onReset(int type) {
        // Only type 1 is handled; it empties the list but keeps the adapter, so the next result
        // takes the update branch of onSuccess.
        if(type == 1){
            if(adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            failView.showEmptyState(refreshLayout, failView, HJLoadFailImageView.EmptyType.receiveRecord);
        }
    }
//--------------------------------------------------------------------------------------
//        功能：刷新失败
//--------------------------------------------------------------------------------------
    @Override
    public void onError() {
        // Only a failure before any list has loaded shows the error view; later failures keep the
        // rows already shown.
        if(adapter == null) {
            failView.showNetworkError(refreshLayout, failView);
            // The retry listener is attached once and reused for every later error; its retry
            // repeats the onResume steps.
            if(failView.getListener() == null) {
                failView.setListener(new HJLoadFailImageView.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (refreshHelper != null) {
                            failView.showContent(refreshLayout, failView);
                            refreshHelper.triggerRefresh();
                        }
                    }
                });
            }
        }
    }
//--------------------------------------------------------------------------------------
//        功能：过滤掉状态为2的卡券
//--------------------------------------------------------------------------------------
    private List<TicketVO> filterUsable(List<TicketVO> ticketVos) {
        // Deletes through the iterator so entries can be removed during the walk without a
        // ConcurrentModificationException. For example, statuses [0, 2, 1] leave [0, 1]. The input
        // list itself is changed and then returned.
        Iterator<TicketVO> iterator                         = ticketVos.iterator();
        while(iterator.hasNext()) {
            if (iterator.next().getStatus() == 2) {
                iterator.remove();
            }
        }
        return ticketVos;
    }

// --------------------------------------------------------------------------------------
//        功能：监听--->返回
// --------------------------------------------------------------------------------------
    private View.OnClickListener backClickListener          = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back image is wired to this listener, and its click closes the activity.
            switch (v.getId()) {
                case R.id.include_img_back:
                    finish();
                    break;
            }
        }
    };
}
