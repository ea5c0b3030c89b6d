/*
 * Drives the network tab: it shows the current connection name, a role-based business label and an
 * ad banner, and walks the user onto the City-WiFi hotspots. A tap on connect does one of two
 * things. If the user is already on one of the two hotspot SSIDs, it opens the safety scan screen
 * directly. Otherwise, after a location permission check, it runs enable Wi-Fi, then scan, then
 * connect, preferring the 5G network and falling back to the plain one. Every end of that chain
 * stops the spinning Wi-Fi icon and re-enables the buttons disabled at its start, while the
 * progress dialog, animation flag and scan flags are shared across the asynchronous callbacks.
 * Banner URLs are requested until one request succeeds, then shown in an auto-scrolling pager with
 * dot indicators.
 */
package com.calrezo.main.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.helper.userhelper.HJUserFactory;
import com.calrezo.common.helper.userhelper.UserHelper;
import com.calrezo.common.view.HJSafeTipDialog;
import com.calrezo.main.R;
import com.calrezo.module.network.activity.HJSafeScanActivity;
import com.calrezo.module.userInfo.activity.activity.HJSubmitLoginActivity;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.GetBannerPics;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.Logger;
import com.calrezo.tools.NetWorkReceiver;
import com.calrezo.tools.PermissionHelper;
import com.calrezo.tools.WiFiTools;
import com.calrezo.view.HJAutoViewpager;
import com.calrezo.view.HJTProgressDialog;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class HJNetWorkFragment extends Fragment {

    private static final String TAG = "HJNetWorkFragment";
    private View rootView;

    //网络服务
    private NetworkApi networkService = NetworkApi.getInstance();

    //用户助手类
    private UserHelper userHelper = null;

    //通用配置
    private AppPrefs commonConfig = AppPrefs.getInstance();

    //用户ID
    private String userId = null;

    //用户token
    private String token = null;

    //权限帮助类实例
    private PermissionHelper permissionHelper = PermissionHelper.getInstance();

    //检查照相机权限列表（动态权限管理）
    private String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

    //检查获取位置权限列表（动态权限管理）
    private String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    //Wi-Fi工具类
    private WiFiTools wifiTools;

    //进度条
    private HJTProgressDialog progressDialog;

    //无线网络广播接收器
    private NetWorkReceiver netWorkReceiver;

    //旋转动画
    private RotateAnimation rotateAnimation;
    //动画是否在执行状态
    private boolean animating = false;

    /**
     * Results of the most recent scan: has5GWifi picks which hotspot is tried first, and
     * hasCityWifi decides whether a failed 5G connect falls back to the plain network.
     */
    private boolean hasCityWifi = false;
    private boolean has5GWifi = false;

    //二维码扫描
    private ImageView scanCodeImage;

    //连接按钮
    private TextView connectButton;

    //标题
    private TextView titleText;

    //连接业务
    private TextView businessText;

    //wifi图标
    private ImageView wifiStateImage;

    //业务广告
    private ImageView bannerImage;
    private HJAutoViewpager bannerViewpager;
    private LinearLayout indicatorLayout;

    //广告地址集合
    private List<String> bannerUrls;
    /**
     * Pager position whose dot is currently enabled; onPageChanged reduces it modulo the URL
     * count, so the stored value may grow past the list size.
     */
    private int currentBannerIndex = 0;
    /**
     * loadingBanner blocks a second request while one is in flight; bannerLoaded stops every
     * further request once one has succeeded.
     */
    private boolean loadingBanner = false;
    private boolean bannerLoaded = false;

    //wifi名称
    private TextView wifiNameText;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_network, container, false);

        wifiTools = new WiFiTools(getContext());

        // initViews must run before setClickListeners and before the receiver is registered,
        // because both use the views it looks up.
        initViews();

        setClickListeners();

        registerNetworkReceiver();

        // Without a saved token, userId and token stay null and are sent as null with the banner
        // request.
        if (commonConfig.getUserToken(getContext()) != null) {
            userId = commonConfig.getUserToken(getContext()).getUserId();
            token = commonConfig.getUserToken(getContext()).getToken();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The helper is rebuilt on every resume, so the role title reflects the current user each
        // time the tab shows; loadBannerPics here retries a fetch that has not yet succeeded and
        // does nothing once one has.
        userHelper = HJUserFactory.createUserHelper(getContext(), this);
        businessText.setText(userHelper.getRoleTitle());
        loadBannerPics();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        //二维码扫描
        scanCodeImage = (ImageView) rootView.findViewById(R.id.scanCode);

        //连接安网
        connectButton = (TextView) rootView.findViewById(R.id.btn_found_connect);

        //标题
        titleText = (TextView) rootView.findViewById(R.id.wifi_box_title);
        // Comparing the active API host with the test host gives test builds a distinct title.
        if (NetworkApi.apiHost.equals(NetworkApi.testApiHost)) {
            titleText.setText(getString(R.string.app_name_test));
        } else {
            titleText.setText(getString(R.string.app_name));
        }

        //业务
        businessText = (TextView) rootView.findViewById(R.id.txt_business);

        //wifi名称
        wifiNameText = (TextView) rootView.findViewById(R.id.wifi_name);

        //广告
        wifiStateImage = (ImageView) rootView.findViewById(R.id.wifi_state_anim);
        bannerImage = (ImageView) rootView.findViewById(R.id.img_buss_banner);
        // Placeholder image shown until banner URLs arrive; the pager and its dots stay hidden and
        // are swapped in only when a load yields at least one URL.
        bannerImage.setImageBitmap(AppUtils.loadBitmap(getContext(), R.mipmap.mine_bottom, 1));
        bannerImage.setVisibility(View.VISIBLE);
        bannerViewpager = (HJAutoViewpager) rootView.findViewById(R.id.img_buss_banner_VP);
        indicatorLayout = (LinearLayout) rootView.findViewById(R.id.indictor);
        bannerViewpager.setVisibility(View.GONE);
        indicatorLayout.setVisibility(View.GONE);
    }

    /**
     * 设置监听器
     */
    private void setClickListeners() {
        //二维码扫描
        scanCodeImage.setOnClickListener(clickListener);

        //连接安网
        connectButton.setOnClickListener(clickListener);

        //连接业务
        businessText.setOnClickListener(clickListener);

        bannerImage.setOnClickListener(clickListener);
    }

    /**
     * 点击不操作处理
     */
    private void disableClicks() {
        // Blocks new taps on all four controls while the asynchronous Wi-Fi chain runs, so a
        // second chain cannot start on top of the first.
        scanCodeImage.setClickable(false);
        connectButton.setClickable(false);
        businessText.setClickable(false);
        bannerImage.setClickable(false);
    }

    /**
     * 点击可操作处理
     */
    private void enableClicks() {
        scanCodeImage.setClickable(true);
        connectButton.setClickable(true);
        businessText.setClickable(true);
        bannerImage.setClickable(true);
    }

    /**
     * One listener serves all four registered views and dispatches by id; the banner image has no
     * case here, so its taps do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.scanCode:
                    //检查照相机权限处理
                    if (permissionHelper.checkPermissions(HJNetWorkFragment.this, cameraPermissions,
                            "请打开相机权限", true, getContext().getPackageName())) {
                        // The camera opens only when checkPermissions reports the permission
                        // granted; onActivityResult below handles what the scan returns.
                        userHelper.openCaptureForResult();
                    }
                    break;
                case R.id.txt_business:
                    userHelper.openRoleActivity();
                    break;
                //连接安网
                case R.id.btn_found_connect:
                    // The label kept by the network receiver already names City-WiFi or
                    // City-WiFi-5G, so the enable, scan and connect chain is skipped.
                    if (isCityWifi(wifiNameText.getText().toString())) {
                        startActivity(new Intent(getContext(), HJSafeScanActivity.class));
                    } else {
                        //检查获取位置权限处理
                        if (permissionHelper.checkPermissions(HJNetWorkFragment.this, locationPermissions,
                                "请打开读取位置信息权限", true, getContext().getPackageName())) {

                            // Android returns Wi-Fi scan results only with location permission,
                            // hence the check; clicks stay disabled until one of the chain's end
                            // branches re-enables them.
                            disableClicks();
                            openWifi();
                        } else {
                            // No chain was started, so enableClicks only keeps the controls in
                            // their normal state.
                            new HJSafeTipDialog(getContext());
                            enableClicks();
                        }
                    }

                    break;
            }
        }
    };

    /**
     * 扫码返回处理
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result pair is treated as a scan carrying a router id, whose
        // "result" extra is forwarded to the login screen as "mRouterId"; any other pair, such as
        // a cancelled scan, is only logged.
        if (resultCode == 222 && requestCode == 0) {
            String routerId = data.getStringExtra("result");
            Intent intent = new Intent(getContext(), HJSubmitLoginActivity.class);
            intent.putExtra("mRouterId", routerId);
            startActivity(intent);
        } else {
            Logger.d(TAG, "errorCode == ");
        }
    }

    // search wifi ===============================================================================================

    /**
     * 打开Wi-Fi
     */
    private void openWifi() {

        // First link of the chain: the dialog message changes at each stage, and the animation
        // started here keeps running through scan and connect because startWifiAnimation ignores
        // repeat calls while animating.
        Logger.d(TAG, "正在打开WiFi");
        showProgressDialog("正在打开WiFi");
        startWifiAnimation();

        wifiTools.enableWifi(new WiFiTools.EnableListener() {

            // WiFi成功
            @Override
            public void onEnableSuccess() {
                Logger.d(TAG, "打开WiFi成功");
                dismissProgressDialog();
                // Scanning starts only after Wi-Fi is enabled, and the listener records which
                // hotspots were seen before any connect.
                showProgressDialog("正在扫描WiFi");
                //扫描WiFi
                wifiTools.startScan(new WiFiTools.ScanListener() {

                    @Override
                    public void onScanFinished(boolean has5G, boolean hasCity) {
                        has5GWifi = has5G;
                        hasCityWifi = hasCity;
                        dismissProgressDialog();
                        // 5G is tried first when seen, and a seen plain network stays in
                        // hasCityWifi as the fallback for connectCity5G's failure path; with
                        // neither, the chain ends here.
                        if (has5GWifi) {
                            connectCity5G();
                        } else if (hasCityWifi) {
                            connectCityWifi();
                        } else {
                            stopWifiAnimation();
                            new HJSafeTipDialog(getContext());
                            enableClicks();
                        }
                    }
                });
            }

            // WiFi失败
            @Override
            public void onEnableFailure() {
                Logger.d(TAG, "打开WiFi失败");
                dismissProgressDialog();
                stopWifiAnimation();
                new HJSafeTipDialog(getContext());
                enableClicks();
            }
        });
    }

    /**
     * 注册网络接收器
     */
    private void registerNetworkReceiver() {
        // The callback keeps wifiNameText current, and the connect button later reads that text to
        // decide whether the user is already on a hotspot.
        netWorkReceiver = new NetWorkReceiver(getContext());
        netWorkReceiver.startListening(new NetWorkReceiver.NetworkCallback() {

            @Override
            public void onNetworkChanged(String networkName) {
                Logger.d(TAG, "网络变化 == " + networkName);
                if (networkName != null) {
                    // "mobile" marks a cellular connection; any change to a named connection
                    // retries the banner fetch, since an earlier attempt may have failed while
                    // offline.
                    if (networkName.equals("mobile")) {
                        wifiNameText.setText("2G/3G/4G");
                        loadBannerPics();
                    } else if (networkName.equals("<unknown ssid>")) {
                        wifiNameText.setText("");
                    } else {
                        wifiNameText.setText(networkName);
                        loadBannerPics();
                    }
                } else {
                    // A null name means no connection at all.
                    wifiNameText.setText("未连接");
                }
            }
        });
    }

    /**
     * 连接City-WiFi-5G
     */
    private void connectCity5G() {
        Logger.d(TAG, "开始连接City-WiFi-5G");
        showProgressDialog("正在连接City-WiFi-5G");
        startWifiAnimation();
        Logger.d(TAG, "开启动画 == ");
        // The outcome arrives through the listener below; the spinning icon and dialog stay up
        // until one of its methods runs.
        wifiTools.connect("City-WiFi-5G", "12345678", new WiFiTools.ConnectListener() {
            @Override
            public void onConnectSuccess() {
                Logger.d(TAG, "连接City-WiFi-5G成功");
                stopWifiAnimation();
                dismissProgressDialog();
                startActivity(new Intent(getContext(), HJSafeScanActivity.class));
                enableClicks();
            }

            @Override
            public void onConnectFailure() {
                Logger.d(TAG, "连接City-WiFi-5G失败");
                dismissProgressDialog();
                // The fallback runs only if the last scan saw the plain network; the animation is
                // left running because connectCityWifi continues the chain.
                if (hasCityWifi) {
                    connectCityWifi();
                } else {
                    stopWifiAnimation();
                    new HJSafeTipDialog(getContext());
                    enableClicks();
                }
            }
        });
    }

    /**
     * 连接City-WiFi
     */
    private void connectCityWifi() {
        Logger.d(TAG, "开始连接City-WiFi");
        showProgressDialog("正在连接City-WiFi");
        startWifiAnimation();
        wifiTools.connect("City-WiFi", "12345678", new WiFiTools.ConnectListener() {
            @Override
            public void onConnectSuccess() {
                Logger.d(TAG, "连接City-WiFi成功");
                stopWifiAnimation();
                dismissProgressDialog();
                startActivity(new Intent(getContext(), HJSafeScanActivity.class));
                enableClicks();
            }

            @Override
            public void onConnectFailure() {
                Logger.d(TAG, "连接City-WiFi失败");
                // Last step of the chain, so failure here ends it: animation stopped, dialog
                // dropped, controls re-enabled.
                stopWifiAnimation();
                dismissProgressDialog();
                new HJSafeTipDialog(getContext());
                enableClicks();
            }
        });
    }

    /**
     * 开始wifi连接时的动画
     */
    private void startWifiAnimation() {
        // The flag makes repeated calls do nothing, so the chain's steps share one running
        // rotation instead of restarting it; each turn is a full 360 degrees about the icon's
        // centre, takes 2000 ms, and repeats without end at constant speed.
        if (!animating) {
            animating = true;
            rotateAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setDuration(2000);
            wifiStateImage.startAnimation(rotateAnimation);
        }
    }

    /**
     * 停止wifi连接时的动画
     */
    private void stopWifiAnimation() {
        // Clearing the flag lets the next chain start a fresh animation.
        wifiStateImage.clearAnimation();
        animating = false;
    }

    private boolean isCityWifi(String cityWifiName) {
        // Exact, case-sensitive match on the two hotspot names, so the receiver's labels
        // "2G/3G/4G", "" and "未连接" never match.
        return cityWifiName != null && (cityWifiName.equals("City-WiFi") || cityWifiName.equals("City-WiFi-5G"));
    }

    // progress ===============================================================================================

    /**
     * 显示进度条
     *
     * @param message 显示信息
     */
    private void showProgressDialog(String message) {
        // A showing dialog is dismissed and dropped first, so a new one is built with the new
        // message. A dialog that was not showing is kept along with its earlier message. Showing
        // is skipped while the host activity is gone or finishing.
        dismissProgressDialog();
        if (progressDialog == null) {
            progressDialog = new HJTProgressDialog(getContext());
            progressDialog.setMessage(message);
        }
        if (getActivity() != null && !getActivity().isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 隐藏进度条
     */
    private void dismissProgressDialog() {
        // Only a dialog that is actually showing, with a live activity, is dismissed and cleared;
        // otherwise the reference is kept for reuse.
        if (getActivity() != null && !getActivity().isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // network ===============================================================================================

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the startListening call made from onCreateView through
        // registerNetworkReceiver.
        if (netWorkReceiver != null) {
            netWorkReceiver.stopListening();
        }
    }

    /**
     * 加载banner图片
     */
    private void loadBannerPics() {

        // An in-flight request is not duplicated and a successful one is never repeated; a failure
        // only clears loadingBanner, so the next resume or network change tries again.
        if (!loadingBanner && !bannerLoaded) {
            Logger.d(TAG, "获取banner图");
            loadingBanner = true;
            networkService.getBannerPics(userId, token, new TypeReference<GetBannerPics>() {
            }, new NetworkApi.ResultCallback<GetBannerPics>() {

                @Override
                public void onSuccess2(String string, GetBannerPics getBannerPics) {

                    Logger.d(TAG, "获取banner图成功 == " + string);

                    loadingBanner = false;

                    // Set on any success, even with an empty body, so an empty result is never
                    // fetched again.
                    bannerLoaded = true;

                    List<String> urls = getBannerPics.getBody();
                    if (urls != null && urls.size() > 0) {
                        // At most three URLs are kept. With five returned, indexes 0 to 2 are
                        // copied and the loop breaks at 3. With three or fewer, the returned list
                        // itself is used.
                        if (urls.size() > 3) {
                            if (bannerUrls == null) {
                                bannerUrls = new ArrayList<>();
                            }
                            //最多取前3张
                            for (int i = 0; i < urls.size(); i++) {
                                if (i == 3) {
                                    break;
                                }
                                bannerUrls.add(urls.get(i));
                            }
                        } else {
                            bannerUrls = urls;
                        }
                    }

                    //处理广告图
                    if (bannerUrls != null && bannerUrls.size() > 0) {
                        bannerImage.setVisibility(View.GONE);
                        bannerViewpager.setVisibility(View.VISIBLE);
                        indicatorLayout.setVisibility(View.VISIBLE);

                        //设置点
                        addIndicatorDots(indicatorLayout);

                        bannerViewpager.setImageProvider(true, new HJAutoViewpager.ImageProvider() {

                            @Override
                            public int getCount() {
                                return bannerUrls.size();
                            }

                            @Override
                            public String getImageUrl(int position) {
                                return bannerUrls.get(position);
                            }

                            @Override
                            public void onImageLoaded(final int position, Bitmap bitmap) {

                            }

                            @Override
                            public void onPageChanged(int position) {
                                // Positions may run past the list size, so both dots are found
                                // modulo the count: with three URLs, moving from position 5 to 6
                                // disables dot 2 and enables dot 0.
                                indicatorLayout.getChildAt(currentBannerIndex % bannerUrls.size()).setEnabled(false);
                                indicatorLayout.getChildAt(position % bannerUrls.size()).setEnabled(true);
                                currentBannerIndex = position;
                            }

                            @Override
                            public void onItemClick(int curImageIndex) {

                            }
                        });
                    } else {
                        bannerImage.setVisibility(View.VISIBLE);
                        bannerViewpager.setVisibility(View.GONE);
                        indicatorLayout.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onFailure2(HttpException error, String msg) {

                    Logger.d(TAG, "获取banner图失败");

                    loadingBanner = false;
                }

            });
        }
    }

    private void addIndicatorDots(LinearLayout indictor) {
        // Adds one disabled dot per URL, then enables the first to match the initial page. It
        // needs bannerUrls to hold at least one entry, and it runs at most once because
        // bannerLoaded blocks later loads.
        for (int i = 0; i < bannerUrls.size(); i++) {
            View view = new View(getActivity());
            view.setEnabled(false);
            view.setBackgroundResource(R.drawable.banner_selector);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    10, 10);
            layoutParams.rightMargin = 16;
            view.setLayoutParams(layoutParams);
            indictor.addView(view);
        }

        indictor.getChildAt(0).setEnabled(true);
    }

}
