/*
 * Scans for nearby Wi-Fi networks and reports only those whose SSID starts with City-WiFi.
 * startScan checks location permission through PermissionHelper and may show a progress dialog. It
 * then starts a worker thread that turns Wi-Fi on if needed, waits until it is enabled and runs
 * scanWifi. The worker fills the shared scanResults list and posts a message to ScanHandler, which
 * clears the scanning flag, closes the dialog and calls the listener. Set the listener and
 * progress option before startScan.
 */
package com.calrezo.tools;

import com.calrezo.module.information.utils.ToastManager;

import android.Manifest;
import android.app.Activity;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.example.hjtoolslibrary.R;
import com.calrezo.view.HJTProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Desc: WiFi 扫描模块
 */
public class WifiScanner {

    // WiFi扫描结果监听器
    public interface ScanListener {
        void onResults(List<ScanResult> results);  // 扫描成功并有结果

        void onNoResults();  // 扫描成功无结果

        void onFailure();  // 扫描失败
    }


    private static final int MSG_SCAN_FAILED = 200;  // 扫描失败
    private static final int MSG_SCAN_DONE = 201;  // 扫描结束

    /**
     * Blocks overlapping scans: a call while this is true does nothing and returns true. It is
     * cleared by the handler on done or failure, or at once when permission is missing.
     */
    private boolean scanning = false;  // 是否正在扫描
    private String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private HJTProgressDialog progressDialog = null;
    private PermissionHelper permissionHelper = PermissionHelper.getInstance();
    private ScanHandler handler = null;
    private ToastManager toastHelper = ToastManager.getInstance();
    /**
     * Written on the worker thread and read on the handler's thread. The same list object goes to
     * onResults and is cleared by the next scan.
     */
    private List<ScanResult> scanResults = new ArrayList<>();
    private ScanListener listener = null;
    private boolean showProgress = true;


    /**
     * Created here, the handler binds to the looper of the thread running the constructor, which
     * must have one, as the main thread does.
     */
    public WifiScanner(Activity activity) {
        if (handler == null) {
            handler = new ScanHandler(activity);
        }
    }


    // 设置WiFi扫描结果监听器
    public void setListener(ScanListener listener) {
        this.listener = listener;
    }


    // 设置是否显示扫描WiFi的进度指示
    public void setShowProgress(boolean show) {
        showProgress = show;
    }


    // 启动扫描
    public boolean startScan(Activity activity, final WifiManager wifiManager) {
        boolean startSuccess = true;
        if (!scanning) {
            scanning = true;

            // 是否已经获取位置权限，若没有则请用户打开权限
            if (permissionHelper.checkPermissions(activity, permissions, PermissionHelper.msgLocationInfoPermission, true, activity.getPackageName())) {
                if (showProgress) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = new HJTProgressDialog(activity);
                    progressDialog.setMessage("正在扫描");
                    progressDialog.show();
                }

                // Enabling Wi-Fi, waiting and scanning block, so they run off the calling thread
                // and report back only through handler messages.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 检测WiFi是否打开
                        boolean wifiEnabled = wifiManager.isWifiEnabled();
                        if (wifiEnabled || wifiManager.setWifiEnabled(true)) {  // 已经打开WiFi或成功打开WiFi，进行扫描
                            // Waits in 50 ms steps until the state is ENABLED, so scanning starts
                            // only once Wi-Fi is fully on. Stops waiting if Wi-Fi turns off or fails.
                            boolean enabling = wifiEnabled;
                            boolean failed = false;
                            int state;
                            // Trace: with Wi-Fi off and setWifiEnabled(true) accepted, DISABLED
                            // then ENABLING keep it waiting and ENABLED exits. Any other state
                            // after ENABLING, or UNKNOWN, fails. If Wi-Fi was reported on, only
                            // ENABLING or ENABLED avoid failure.
                            while ((state = wifiManager.getWifiState()) != WifiManager.WIFI_STATE_ENABLED) {
                                if (state == WifiManager.WIFI_STATE_ENABLING) {
                                    enabling = true;
                                } else if (state == WifiManager.WIFI_STATE_UNKNOWN || enabling) {
                                    failed = true;
                                    break;
                                }
                                try {
                                    Thread.sleep(50);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (failed) {
                                handler.sendEmptyMessage(MSG_SCAN_FAILED);
                                return;
                            }

                            // 扫描WiFi
                            scanWifi(wifiManager);

                        } else {
                            handler.sendEmptyMessage(MSG_SCAN_FAILED);
                        }
                    }
                }).start();
            } else {
                scanning = false;
                startSuccess = false;
            }
        }
        return startSuccess;
    }


    // 扫描WiFi
    private void scanWifi(WifiManager wifiManager) {
        // getScanResults returns the results the system holds at the moment of the call. An empty
        // or null list triggers one retry after 3 seconds.
        wifiManager.startScan();
        List<ScanResult> results = wifiManager.getScanResults();
        // 等待3秒，重新获取wifi信号扫面结果
        if (results == null || results.size() == 0) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Placed in finally so the retry runs even if the sleep is interrupted.
                wifiManager.startScan();
                results = wifiManager.getScanResults();
            }
        }

        // A null list leaves scanResults empty, which the handler reports as onNoResults.
        filterCityWifi(results);

        handler.sendEmptyMessage(MSG_SCAN_DONE);
    }


    // 关闭扫描WiFi进度指示
    private void dismissProgress(Activity activity) {
        if (progressDialog != null && !activity.isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // 只保留以 City-WiFi 开头的WiFi
    private void filterCityWifi(List<ScanResult> list) {
        // Cleared first so networks from an earlier scan never mix into this one.
        scanResults.clear();
        if (list != null) {
            for (ScanResult result : list) {
                // The case-sensitive prefix match runs after quote stripping, so a quoted
                // "City-WiFi-3F" still matches.
                if (result != null && result.SSID != null && stripQuotes(result.SSID).startsWith("City-WiFi")) {
                    scanResults.add(result);
                }
            }
        }
    }


    // 从 SSID 的名称里面去掉引号
    private String stripQuotes(String SSID) {
        // Null becomes an empty string. On API 17 and later, one pair of surrounding double quotes
        // is removed.
        if (SSID == null) {
            SSID = "";
        } else {
            if (Build.VERSION.SDK_INT >= 17) {
                if (SSID.startsWith("\"") && SSID.endsWith("\"")) {
                    SSID = SSID.substring(1, SSID.length() - 1);
                }
            }
        }
        return SSID;
    }


    // 消息处理
    class ScanHandler extends Handler {
        WeakReference<Activity> activityRef;

        ScanHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The weak reference keeps this handler from holding the activity alive; messages
            // arriving after it is collected are ignored.
            Activity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // 扫描失败
                    case MSG_SCAN_FAILED:
                        if (showProgress) {
                            dismissProgress(activity);
                        }
                        scanning = false;
                        toastHelper.show(activity, R.drawable.img_dialog_one_fail, "打开WiFi失败", null, R.layout.layout_img_toast);

                        if (listener != null) {
                            listener.onFailure();
                        }
                        break;
                    // 扫描结束
                    case MSG_SCAN_DONE:
                        scanning = false;
                        if (showProgress) {
                            dismissProgress(activity);
                        }

                        // A scan with no matching networks calls onNoResults rather than onResults
                        // with an empty list.
                        if (scanResults.size() == 0) {
                            if (listener != null) {
                                listener.onNoResults();
                            }
                        } else {
                            if (listener != null) {
                                listener.onResults(scanResults);
                            }
                        }
                        break;
                }
            }
        }
    }
}
