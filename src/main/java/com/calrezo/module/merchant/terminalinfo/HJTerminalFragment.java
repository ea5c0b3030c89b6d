/*
 * Shows connected-client lists, a client count and up and down rates, either for one router or for
 * every router in a list passed through the fragment arguments. Each time the page becomes visible
 * and has a view, setUserVisibleHint resets the counters and calls loadTerminalInfo. For each MAC,
 * loadTerminalInfo takes a cached GetClientsResponse from AppSession or requests one, either from
 * the local gateway or through the server's redirect command. Single mode (type 1) renders a
 * response as soon as it arrives; aggregate mode counts answers and failures in responseCount and
 * renders the sums only when that count reaches the number of routers. loadGeneration tags each
 * request so that aggregate callbacks from an earlier load are dropped.
 */
package com.calrezo.module.merchant.terminalinfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.news.fragment.HJLazyLoadFragment;
import com.calrezo.module.userInfo.activity.util.HJProgressDialog;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.Attribute;
import com.calrezo.service.networkservice.httpmodel.Client;
import com.calrezo.service.networkservice.httpmodel.ClientsAllMessage;
import com.calrezo.service.networkservice.httpmodel.GetClientsResponse;
import com.calrezo.service.networkservice.httpmodel.UserPluginVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.Logger;
import com.calrezo.view.HJListView;
import com.lidroid.xutils.exception.HttpException;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * @Description:终端列表
 */


public class HJTerminalFragment extends HJLazyLoadFragment {
    private static final String TAG = "HJTerminalFragment";
    private View rootView;
    private TextView terminalNumberText, upflowText, downflowText, title2g, title5g;
    private HJListView listView2g, listView5g;
    private String businessId;
    private UserPluginVO userPlugin;
    /**
     * Process-wide cache keyed by MAC; every successful response is stored here and reused on
     * later loads instead of being requested again.
     */
    private static AppSession responseCache = AppSession.getInstance();
    private NetworkApi networkService = NetworkApi.getInstance();
    private AppPrefs accountManager = AppPrefs.getInstance();
    private ClientsAllMessage clientsMessage;
    private ClientListAdapter adapter2g, adapter5g;
    private Attribute attribute;
    private String selectedMacId = null;
    private ArrayList<Client> clients2g = new ArrayList<Client>();
    private ArrayList<Client> clients5g = new ArrayList<Client>();
    private ArrayList<Client> clients;         // data source
    private String token;
    private String userId;
    private int fragmentType = 0;//fragment类型
    /**
     * Answers plus failures seen in the current aggregate load; the views are filled only when it
     * equals totalCount.
     */
    private int responseCount = 0;
    private int totalCount = 0;
    /**
     * Incremented on each visible load; callbacks capture it so that aggregate results from a
     * superseded load can be ignored.
     */
    private int loadGeneration = 0;
    private List<UserPluginVO> userPluginList;


    /**
     * Response bodies collected for the aggregate view; cleared in setUserVisibleHint before each
     * load.
     */
    private List<ClientsAllMessage> messages = new ArrayList<ClientsAllMessage>();
    private DecimalFormat decimalFormat;
    private double totalUpRate;
    private double totalDownRate;
    private ArrayList<Client> allClients = new ArrayList<Client>();
    private HJProgressDialog progressDialog;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_terminal, container, false);
        initViews();
        // The pager marks its current page visible before the page has a view: load it now.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }

        return rootView;

    }

    private void initViews() {
        // One decimal place, so 12.36 becomes "12.4".
        decimalFormat = new DecimalFormat("0.0");
        terminalNumberText = (TextView) rootView.findViewById(R.id.tx_terminal_number);
        upflowText = (TextView) rootView.findViewById(R.id.tx_terminal_upflow);
        downflowText = (TextView) rootView.findViewById(R.id.tx_terminal_downflow);
        title2g = (TextView) rootView.findViewById(R.id.list_title_2g);
        title5g = (TextView) rootView.findViewById(R.id.list_title_5g);
        listView2g = (HJListView) rootView.findViewById(R.id.listView1);
        listView5g = (HJListView) rootView.findViewById(R.id.listView1_5g);
        title2g.setText(AppUtils.highlightText("2.4G终端列表", "2.4G", R.color.color_blue, getContext()));
        title5g.setText(AppUtils.highlightText("5G终端列表", "5G", R.color.color_blue, getContext()));
        // The titles stay hidden until updateTerminalLists finds clients in that band.
        title2g.setVisibility(View.GONE);
        title5g.setVisibility(View.GONE);
    }

    @Override
    protected void loadData() {

    }

    /**
     * 加载终端信息
     */
    private void loadTerminalInfo() {
        // Needs arguments to be set; any type other than 1, including a missing key that getInt
        // reads as 0, takes the aggregate path.
        fragmentType = getArguments().getInt("type");
        if (fragmentType == 1) {
            //单个终端
            Logger.log(TAG, "type == 单个");
            businessId = getArguments().getString("businessId");
            userPlugin = (UserPluginVO) getArguments().getSerializable("UserPluginVO");
            if (userPlugin != null) {
                // A cached response skips the network request and the progress dialog entirely.
                GetClientsResponse response = responseCache.getClient(userPlugin.gethMacId());
                if (response == null) {
                    Logger.log(TAG, "发请求====");
                    // The choice between the two request paths is made separately for each MAC.
                    if (AppUtils.isDirectConnected(getContext(), userPlugin.gethMacId())) {
                        //直连
                        Logger.log(TAG, "直连===");
                        requestDirect(userPlugin.gethMacId());
                    } else {
                        //长连接
                        Logger.log(TAG, "长连接===");
                        requestLongConnection(userPlugin.gethMacId());
                    }
                } else {
                    Logger.log(TAG, "取缓存====");
                    clientsMessage = response.getBody();
                    attribute = clientsMessage.getAttribute();
                    upflowText.setText(formatRateString(attribute.getUprate()) + "KB/s");
                    downflowText.setText(formatRateString(attribute.getDownrate()) + "KB/s");
                    clients = clientsMessage.getClients();
                    updateTerminalLists(false);
                    terminalNumberText.setText((clients == null ? 0 : clients.size()) + "");
                }
            }
        } else {
            //全部
            Logger.log(TAG, "type == 全部");
            businessId = getArguments().getString("businessId");
            userPluginList = (List<UserPluginVO>) getArguments().getSerializable("mUserPluginList");
            if (userPluginList != null) {
                // totalCount is fixed before the loop so that cached and fetched answers both
                // count toward it; an empty list sets it to 0, and the views are then never
                // filled.
                totalCount = userPluginList.size();
                for (UserPluginVO vo : userPluginList) {
                    GetClientsResponse response = responseCache.getClient(vo.gethMacId());
                    if (response == null) {
                        Logger.log(TAG, "发请求====");
                        if (AppUtils.isDirectConnected(getContext(), vo.gethMacId())) {
                            //直连
                            Logger.log(TAG, "直连===");
                            requestDirect(vo.gethMacId());
                        } else {
                            //长连接
                            Logger.log(TAG, "长连接===");
                            requestLongConnection(vo.gethMacId());
                        }
                    } else {
                        Logger.log(TAG, "取缓存====");
                        responseCount++;
                        messages.add(response.getBody());
                        // When every router is cached, the last iteration renders the aggregate
                        // view here without any request.
                        if (responseCount == totalCount) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            showAggregatedInfo();
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新终端列表视图
     *
     * @param aggregated 是否使用全部终端的聚合数据
     */
    private void updateTerminalLists(boolean aggregated) {
        // Both band lists are rebuilt from scratch on each call.
        clients2g.clear();
        clients5g.clear();
        ArrayList<Client> list;
        if (aggregated) {
            list = allClients;
        } else {
            list = clients;
        }

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // A null frequency type and any value other than "5" both count as 2.4G; only "5"
                // goes to the 5G list.
                if (list.get(i).getFreqType() == null) {
                    clients2g.add(list.get(i));
                } else {
                    if (!list.get(i).getFreqType().equals("5")) {
                        clients2g.add(list.get(i));
                    } else {
                        clients5g.add(list.get(i));
                    }
                }
            }
            // Both branches install a fresh adapter and resize the list, so a band that becomes
            // empty also loses its old rows; the branches differ only in whether the title is
            // shown.
            if (clients2g.size() == 0) {
                title2g.setVisibility(View.GONE);
                adapter2g = new ClientListAdapter(getContext(), clients2g);
                listView2g.setAdapter(adapter2g);
                AppUtils.adjustListViewHeight(listView2g);
            } else {
                title2g.setVisibility(View.VISIBLE);
                adapter2g = new ClientListAdapter(getContext(), clients2g);
                listView2g.setAdapter(adapter2g);
                AppUtils.adjustListViewHeight(listView2g);
            }
            if (clients5g.size() == 0) {
                title5g.setVisibility(View.GONE);
                adapter5g = new ClientListAdapter(getContext(), clients5g);
                listView5g.setAdapter(adapter5g);
                AppUtils.adjustListViewHeight(listView5g);
            } else {
                title5g.setVisibility(View.VISIBLE);
                adapter5g = new ClientListAdapter(getContext(), clients5g);
                listView5g.setAdapter(adapter5g);
                AppUtils.adjustListViewHeight(listView5g);
            }
        } else {
            // With no client list, both bands are shown empty and their titles are hidden.
            title2g.setVisibility(View.GONE);
            title5g.setVisibility(View.GONE);
            adapter2g = new ClientListAdapter(getContext(), clients2g);
            listView2g.setAdapter(adapter2g);
            AppUtils.adjustListViewHeight(listView2g);
            adapter5g = new ClientListAdapter(getContext(), clients5g);
            listView5g.setAdapter(adapter5g);
            AppUtils.adjustListViewHeight(listView5g);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView the views do not exist yet; onCreateView calls this method again
        // once they do.
        if (isVisibleToUser && rootView != null) {
            responseCount = 0;
            loadGeneration++;
            if (fragmentType != 1) {
                // Clears the sums, the merged client list and the collected bodies so that
                // showAggregatedInfo starts from zero.
                if (messages != null) {
                    totalUpRate = 0.00;
                    totalDownRate = 0.00;
                    allClients.clear();
                    messages.clear();
                }
            }
            loadTerminalInfo();
        }
    }


    /**
     * 长连接
     *
     * @param macId 设备MAC
     */
    private void requestLongConnection(final String macId) {
        // Without a user token no request is sent and a login toast is shown instead.
        if (accountManager.getUserToken(getContext()) != null) {
            userId = accountManager.getUserToken(getContext()).getUserId();
            token = accountManager.getUserToken(getContext()).getToken();
            // One dialog is created on first use and shared by every request in this fragment;
            // each request shows it again.
            if (progressDialog == null) {
                progressDialog = new HJProgressDialog(getContext());
                progressDialog.setMessage("正在获取终端信息");
            }
            progressDialog.show();
            // Captures the load that this request belongs to.
            final int generation = loadGeneration;
            networkService.redirectCommand(userId, businessId, token, macId,
                    networkService.buildClientsParams(token),
                    AppUtils.getTimestamp(),
                    AppUtils.getDeviceId(getContext()),
                    new TypeReference<GetClientsResponse>() {
                    },
                    new NetworkApi.ResultCallback<GetClientsResponse>() {
                        @Override
                        public void onSuccess2(String responseString, GetClientsResponse response) {
                            Logger.log(TAG, "responseString=" + responseString);
                            // Single mode accepts any callback; aggregate mode accepts only
                            // callbacks from the current load, so a late answer is not counted
                            // against a reset responseCount.
                            if (fragmentType == 1 || generation == loadGeneration) {
                                onResponseReceived(macId, response);
                            }
                        }

                        @Override
                        public void onFailure2(HttpException error, String msg) {
                            if (fragmentType == 1 || generation == loadGeneration) {
                                onRequestFailed();
                            }
                        }
                    });
        } else {
            ToastUtil.showErrorToast(getContext(), "请登录");
        }
    }

    /**
     * 直连
     *
     * @param macId 设备MAC
     */
    private void requestDirect(final String macId) {
        if (accountManager.getUserToken(getContext()) != null) {
            userId = accountManager.getUserToken(getContext()).getUserId();
            token = accountManager.getUserToken(getContext()).getToken();
            if (progressDialog == null) {
                progressDialog = new HJProgressDialog(getContext());
                progressDialog.setMessage("正在获取终端信息");
            }
            progressDialog.show();
            final int generation = loadGeneration;
            networkService.getClients(
                    token,
                    AppUtils.getWifiGateway(getContext()).getAddress(),
                    new TypeReference<GetClientsResponse>() {
                    },
                    new NetworkApi.ResultCallback<GetClientsResponse>() {
                        @Override
                        public void onSuccess2(String responseString, GetClientsResponse response) {
                            if (fragmentType == 1 || generation == loadGeneration) {
                                onResponseReceived(macId, response);
                            }
                        }

                        @Override
                        public void onFailure2(HttpException error, String msg) {
                            if (fragmentType == 1 || generation == loadGeneration) {
                                onRequestFailed();
                            }
                        }
                    });
        } else {
            ToastUtil.showErrorToast(getContext(), "请登录");
        }
    }

    /**
     * 发请求成功
     *
     * @param macId    设备MAC
     * @param response 终端信息
     */
    private void onResponseReceived(String macId, GetClientsResponse response) {
        // Cached before rendering, so the next load of this MAC is served from AppSession.
        responseCache.putClient(macId, response);
        if (fragmentType == 1) {
            //单个终端
            Logger.log(TAG, "__succ == 单个");
            clientsMessage = response.getBody();
            attribute = clientsMessage.getAttribute();
            upflowText.setText(formatRateString(attribute.getUprate()) + "KB/s");
            downflowText.setText(formatRateString(attribute.getDownrate()) + "KB/s");
            clients = clientsMessage.getClients();
            updateTerminalLists(false);
            // 终端数量
            terminalNumberText.setText((clients == null ? 0 : clients.size()) + "");
            progressDialog.dismiss();
        } else {
            //全部
            Logger.log(TAG, "__succ == 全部");
            responseCount++;
            messages.add(response.getBody());
            // With three routers, for example, one cache hit sets the count to 1, two answers
            // raise it to 3, and the third answer triggers the aggregate render.
            if (responseCount == totalCount) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                showAggregatedInfo();
            }
        }
    }

    /**
     * 发请求失败
     */
    private void onRequestFailed() {
        // A failure still advances the count, so one unreachable router does not stop the others
        // from being shown; its data is simply left out of the sums.
        if (fragmentType != 1) {
            Logger.log(TAG, "__fail == 全部");
            responseCount++;
            if (responseCount == totalCount) {
                showAggregatedInfo();
                progressDialog.dismiss();
            }
        } else {
            Logger.log(TAG, "__fail == 单个");
            progressDialog.dismiss();
        }
    }

    /**
     * 展示多个终端的聚合信息
     */
    private void showAggregatedInfo() {
        // The totals are fields that accumulate, and they depend on setUserVisibleHint resetting
        // them before each load. A null rate counts as zero; other rates must be numeric strings,
        // because parseDouble throws on non-numbers.
        for (ClientsAllMessage message : messages) {
            Attribute attribute = message.getAttribute();
            totalUpRate += attribute.getUprate() == null ? 0 : Double.parseDouble(attribute.getUprate());
            totalDownRate += attribute.getDownrate() == null ? 0 : Double.parseDouble(attribute.getDownrate());
            if (message.getClients() != null) {
                // Clients from every router are merged into one list, so the count below is the
                // total across all routers.
                allClients.addAll(message.getClients());
            }
        }
        upflowText.setText(formatRate(totalUpRate) + "KB/s");
        downflowText.setText(formatRate(totalDownRate) + "KB/s");
        updateTerminalLists(true);
        terminalNumberText.setText(allClients.size() + "");
    }

    /**
     * 格式化上下行流量字符串
     */
    private String formatRateString(String rateString) {
        // Turns the server's rate string into one decimal, so "3.27" becomes "3.3"; null becomes
        // "0.0", and a non-numeric string makes parseDouble throw.
        return rateString == null ? "0.0" : decimalFormat.format(Double.parseDouble(rateString));
    }

    /**
     * 格式化上下行流量
     */
    private String formatRate(double rate) {
        return decimalFormat.format(rate);
    }

}
