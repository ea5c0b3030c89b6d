/*
 * Shows the list of boxes (UserPluginVO entries) for the businessId passed in the launching
 * intent, and fetches it again from the server on every resume. A successful response is saved per
 * businessId. On failure, the saved list is shown marked as offline; if nothing is saved, a
 * network-error view with a retry appears, and the message "1002" shows an empty state instead.
 * Tapping a row fetches that box's details into a dialog, with one request at a time. The two
 * header buttons hand the current list to the batch-set and terminal-info screens.
 */
package com.calrezo.module.merchant.bussmanage.activity;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.common.HJBaseActivity;
import com.calrezo.common.AppPrefs;
import com.calrezo.main.R;
import com.calrezo.main.util.HJLoadingDialog;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.merchant.bussmanage.adapter.BoxManageAdapter;
import com.calrezo.view.PromoteDialogs;
import com.calrezo.module.merchant.terminalinfo.HJTerminalInfoActivity;
import com.calrezo.service.networkservice.busimanagehttpmodel.FindBoxManageInfoResponse;
import com.calrezo.service.networkservice.NetworkApi.ResultCallback;
import com.calrezo.service.networkservice.httpmodel.FindPluginsByBidResponse;
import com.calrezo.service.networkservice.httpmodel.UserPluginVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 盒子管理Activity
 */
public class HJBoxManageActivity extends HJBaseActivity {
    private ImageView imgBack;
    private TextView tvTitle;
    private ListView listBoxManage;
    LinearLayout layoutBoxSet, layoutDeviceInfo;
    private AppPrefs userSessionManager = AppPrefs.getInstance();
    /**
     * Shared state: null until the first load finishes, then replaced by each successful fetch or
     * cached fallback. The header buttons and showBoxInfo read it, so they act on whatever was
     * loaded last.
     */
    private List<UserPluginVO> userPluginList;
    private BoxManageAdapter boxManageAdapter;
    /**
     * Re-read from the session before each request instead of once at startup, so a renewed token
     * is picked up.
     */
    private String businessId, userId, token;
    private RelativeLayout layoutBox;
    private HJLoadFailImageView boxFailView;
    private HJLoadingDialog loadingDialog = null;
    /**
     * Keeps the last details dialog so a later response is dropped while that dialog is still on
     * screen, instead of stacking a second one.
     */
    private AlertDialog infoDialog;
    /**
     * Set just before the details request and cleared in both of its callbacks; taps that arrive
     * while it is true are ignored.
     */
    private boolean requesting = false;

    @Override
    protected void initContent() {
        // The layout must be set before initViews, because findViewById returns null without it.
        setContentView(R.layout.activity_hjbox_manage);
        loadingDialog = new HJLoadingDialog(this);
        initViews();
        initTitle();
        initListeners();
    }

    private void initViews() {
        // getStringExtra returns null when the extra is absent; that null is passed as-is to the
        // requests, the cache and the child screens.
        businessId = getIntent().getStringExtra("businessId");
        imgBack = (ImageView) this.findViewById(R.id.include_img_back);
        tvTitle = (TextView) this.findViewById(R.id.include_tx_title);
        listBoxManage = (ListView) this.findViewById(R.id.list_boxmanage);
        layoutBoxSet = (LinearLayout) this.findViewById(R.id.tx_boxset);
        layoutDeviceInfo = (LinearLayout) this.findViewById(R.id.tx_deviceinfo);
        layoutBox = (RelativeLayout) this.findViewById(R.id.layout_box);
        boxFailView = (HJLoadFailImageView) this.findViewById(R.id.box_fail);
    }

    private void initTitle() {
        tvTitle.setText("盒子管理");
    }

    private void initListeners() {
        // All three views share one listener that dispatches on the view id.
        imgBack.setOnClickListener(clickListener);
        layoutDeviceInfo.setOnClickListener(clickListener);
        layoutBoxSet.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.include_img_back:
                    HJBoxManageActivity.this.finish();
                    break;
                case R.id.tx_boxset:
                    Intent intentSet = new Intent(HJBoxManageActivity.this, HJBatchSetActivity.class);
                    // Opening a child screen with no boxes is refused with a toast, so neither
                    // screen gets an empty or null list.
                    if (userPluginList ==null || userPluginList.size() ==0){
                        ToastUtil.showToast(HJBoxManageActivity.this,"暂无数据");
                        return;
                    }
                    // The cast only succeeds if the runtime list object implements Serializable
                    // (ArrayList does); otherwise it throws ClassCastException.
                    intentSet.putExtra("mUserPluginList", (Serializable) userPluginList);
                    intentSet.putExtra("businessId", businessId);
                    startActivity(intentSet);
                    break;
                case R.id.tx_deviceinfo:
                    if (userPluginList ==null || userPluginList.size() ==0){
                        ToastUtil.showToast(HJBoxManageActivity.this,"暂无数据");
                        return;
                    }
                    Intent intentInfo = new Intent(HJBoxManageActivity.this, HJTerminalInfoActivity.class);
                    intentInfo.putExtra("mUserPluginList", (Serializable) userPluginList);
                    intentInfo.putExtra("businessId", businessId);
                    startActivity(intentInfo);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in initContent means that coming back from either child screen
        // fetches the list again.
        loadBoxList();
    }

    /**
     * 请求终端盒子列表
     */
    private void loadBoxList() {
        // With no session token, no request is made and the screen keeps whatever it already
        // shows.
        if (userSessionManager.getUserToken(this) != null) {
            userId = userSessionManager.getUserToken(this).getUserId();
            token = userSessionManager.getUserToken(this).getToken();
            networkApi.findPluginsByBid(userId, token, businessId,
                    AppUtils.getClientInfo(), AppUtils.getVersionName(this), new TypeReference<FindPluginsByBidResponse>() {
                    }, new ResultCallback<FindPluginsByBidResponse>() {
                        @Override
                        public void onSuccess2(String tag, FindPluginsByBidResponse response) {
                            AppUtils.dismissLoadingDialog(HJBoxManageActivity.this, loadingDialog);
                            // Only the code "1" counts as success; any other code leaves the
                            // current view unchanged and shows no message.
                            if (response.getErrorCode().equals("1") && !response.getErrorCode().isEmpty()) {
                                // Switches the box area from any earlier error or empty view back
                                // to the list.
                                boxFailView.showContent(layoutBox, boxFailView);
                                List<UserPluginVO> body = response.getBody();
                                // The server list is passed through resolveBoxNames and the
                                // result is saved per businessId, so the offline fallback in
                                // onFailure2 can show the last good list.
                                userPluginList = userSessionManager.resolveBoxNames(businessId, body, HJBoxManageActivity.this);
                                userSessionManager.saveBoxList(businessId, userPluginList, HJBoxManageActivity.this);
                                // The adapter is created on the first result and reused
                                // afterwards: later results go through setData plus
                                // notifyDataSetChanged instead of a new setAdapter call.
                                if (boxManageAdapter == null) {
                                    boxManageAdapter = new BoxManageAdapter(HJBoxManageActivity.this, userPluginList, businessId, new BoxManageAdapter.OnBoxActionListener() {
                                        @Override
                                        public void onItemClick(int position) {
                                            showBoxInfo(position);
                                        }
                                    });
                                    boxManageAdapter.setData(userPluginList);
                                    boxManageAdapter.setOnline(true);
                                    listBoxManage.setAdapter(boxManageAdapter);
                                } else {
                                    boxManageAdapter.setOnline(true);
                                    boxManageAdapter.setData(userPluginList);
                                    boxManageAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onFailure2(HttpException error, String msg) {
                            AppUtils.dismissLoadingDialog(HJBoxManageActivity.this, loadingDialog);
                            // "1002" is treated as "no boxes": the empty state is shown and the
                            // cache is not consulted.
                            if (msg != null && msg.equals("1002")) {
                                boxFailView.showEmptyState(layoutBox, boxFailView, HJLoadFailImageView.EmptyType.box);
                            } else {
                                // fall back to the locally saved box list
                                userPluginList = userSessionManager.getBoxList(businessId, HJBoxManageActivity.this);
                                // Null here means nothing was ever saved for this businessId, so
                                // there is nothing to show offline.
                                if (userPluginList!=null){
                                    if (boxManageAdapter == null) {
                                        boxManageAdapter = new BoxManageAdapter(HJBoxManageActivity.this, userPluginList, businessId, new BoxManageAdapter.OnBoxActionListener() {
                                            @Override
                                            public void onItemClick(int position) {
                                                showBoxInfo(position);
                                            }
                                        });
                                        boxManageAdapter.setOnline(false);
                                        boxManageAdapter.setData(userPluginList);
                                        listBoxManage.setAdapter(boxManageAdapter);
                                    } else {
                                        boxManageAdapter.setOnline(false);
                                        boxManageAdapter.setData(userPluginList);
                                        boxManageAdapter.notifyDataSetChanged();
                                    }
                                }else {
                                    boxFailView.showNetworkError(layoutBox, boxFailView);
                                    // The retry listener is attached only once; each retry runs
                                    // loadBoxList again, and its result goes through these same
                                    // callbacks.
                                    if (boxFailView.getListener() == null) {
                                        boxFailView.setListener(new HJLoadFailImageView.RefreshListener() {
                                            @Override
                                            public void onRefresh() {
                                                loadBoxList();
                                            }
                                        });
                                    }
                                }

                            }
                        }
                    });
        }
    }

    /**
     * 盒子详细情况
     */
    private void showBoxInfo(final int position) {
        // Without a session token the tap is ignored and no details are requested.
        if (userSessionManager.getUserToken(this) != null) {
            userId = userSessionManager.getUserToken(this).getUserId();
            token = userSessionManager.getUserToken(this).getToken();
            // For two quick taps, the first sets requesting and sends the request; the second
            // returns here until a callback clears the flag.
            if (requesting) {
                return;
            }
            // Protects against a position that is past the current list. For example, if the list
            // was replaced with 3 items and the tapped position is 3, nothing is sent.
            if (userPluginList != null && userPluginList.size() > position) {
                requesting = true;
                // The details are looked up by the tapped box's gethMacId value.
                networkApi.findBoxManageInfo(userId, token, userPluginList.get(position).gethMacId(),
                        new TypeReference<FindBoxManageInfoResponse>() {
                        }, new ResultCallback<FindBoxManageInfoResponse>() {
                            @Override
                            public void onSuccess2(String tag, FindBoxManageInfoResponse response) {
                                requesting = false;
                                // The flag is cleared before this check, so a dropped response
                                // (activity finishing or dialog already showing) still lets the
                                // next tap send a request.
                                if (isFinishing() || (infoDialog != null && infoDialog.isShowing())) {
                                    return;
                                }
                                infoDialog = PromoteDialogs.showPromoteDialogWithCallback(HJBoxManageActivity.this, response.getBody(), null);
                            }

                            @Override
                            public void onFailure2(HttpException error, String msg) {
                                // On failure the flag is only reset; the user sees nothing, and
                                // the next tap tries again.
                                requesting = false;
                            }
                        });
            }
        }
    }
}
