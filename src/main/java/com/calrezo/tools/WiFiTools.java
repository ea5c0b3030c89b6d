/*
 * Runs Wi-Fi work on background threads: scanning for two fixed SSIDs, switching Wi-Fi on, and
 * joining a WPA network with a 40 s timeout. Worker threads and TimerTasks post numbered messages
 * to one Handler, and handleMessage passes each message to the listener stored by the call that
 * started the work. Each operation keeps a single listener field, so starting a second scan,
 * enable or connect before the first reports replaces the first caller's listener. Races between a
 * broadcast and a timeout are settled by the synchronized claimConnect and stopEnabling, which let
 * only the first caller report.
 */
package com.calrezo.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WiFiTools {
    private static final String TAG = "HJMainActivity";
    /**
     * MSG_CONNECT_RESULT and MSG_WIFI_ENABLE_RESULT carry "true" or "false" as a String in obj;
     * the other codes carry no data.
     */
    private static final int MSG_WIFI_ENABLE_RESULT = 100;
    private static final int MSG_CONNECT_RESULT = 101;
    private static final int MSG_NETWORK_CONNECTED = 102;
    private static final int MSG_NETWORK_DISCONNECTED = 103;
    private static final int MSG_WIFI_READY = 104;
    private static final int MSG_SCAN_DONE = 105;



    private Context context;
    private WifiManager wifiManager;
    private EnableListener enableListener;
    private ConnectListener connectListener;
    private ScanListener scanListener;
    private NetworkListener networkListener;
    /**
     * Set through claimConnect, or directly when adding the network fails, so the broadcast
     * receiver and the timeout task cannot both report the same connect attempt.
     */
    private boolean connectHandled = false;
    private Timer connectTimer;
    private TimerTask connectTimeoutTask;
    private Timer enableTimer;
    private TimerTask enableTimeoutTask;
    /**
     * True while enableWifi waits for Wi-Fi that it switched on itself. stopEnabling clears it,
     * and whichever caller clears it first reports the outcome.
     */
    private boolean enabling = false;
    private boolean receiverRegistered;
    private boolean hasCityWifi = false;
    private boolean hasCityWifi5G = false;
    private String targetSsid = null;
    /**
     * retryCount limits rescans when the results contain neither SSID. scanCount limits rescans
     * when the result list is empty.
     */
    private int retryCount = 0;
    private int scanCount = 0;

    public WiFiTools(Context c) {
        context = c;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public interface EnableListener {
        void onEnableSuccess();

        void onEnableFailure();
    }

    public interface ConnectListener {
        void onConnectSuccess();

        void onConnectFailure();
    }

    public interface ScanListener {
        void onScanFinished(boolean hasCityWifi5G, boolean hasCityWifi);
    }

    public interface NetworkListener{
        void onNetworkConnected();
        void onNetworkDisconnected();
    }


    public void startScan(ScanListener listener) {
        scanListener = listener;
        // The counters are reset here rather than in scanWifi, so the retry limits apply per
        // startScan call.
        scanCount = 0;
        retryCount = 0;

        new Thread(new Runnable() {
            @Override
            public void run() {
                scanWifi();
                // Posted after the whole recursion returns, so the listener sees only the flags
                // from the last pass.
                handler.sendEmptyMessage(MSG_SCAN_DONE);
            }
        }).start();
    }

    /**
     * Each pass sleeps 3 s on the worker thread, starts a scan, and reads results without waiting
     * for the scan-complete broadcast, so a pass can see results from an earlier scan. An empty
     * list recurses while scanCount is below 10. A non-empty list with neither SSID recurses at
     * most twice per startScan. A null list ends the pass with both flags false.
     */
    private void scanWifi() {
        scanCount += 1;
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Cleared before every pass, so only the findings of the final pass survive.
        hasCityWifi = false;
        hasCityWifi5G = false;

        wifiManager.startScan();
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults != null) {
            Logger.log(TAG, "长度=" + scanResults.size());
            if (scanResults.size() == 0) {
                if (scanCount < 10) {
                    scanWifi();
                }
            } else {
                for (ScanResult sr : scanResults) {
                    if (sr.SSID.equals("City-WiFi")) {
                        hasCityWifi = true;
                    } else if (sr.SSID.equals("City-WiFi-5G")) {
                        hasCityWifi5G = true;
                    }
                }

                if (!hasCityWifi && !hasCityWifi5G) {
                    if (retryCount < 2) {
                        retryCount += 1;
                        scanWifi();
                    }
                }
            }
        }
    }

    /**
     * If Wi-Fi is already on, MSG_WIFI_READY is posted at once. Otherwise the method switches it
     * on, polls every 50 ms and arms a 40 s timer. Example: Wi-Fi comes up after 2 s, so the loop
     * exits, stopEnabling returns true, the timer is cancelled and READY is posted. Example:
     * nothing by 40 s, so the timer's stopEnabling returns true and posts ENABLE_RESULT, the
     * cleared flag ends the loop, and the loop's own stopEnabling then returns false.
     */
    public void enableWifi(EnableListener listener) {
        enableListener = listener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                enabling = false;
                boolean waiting = false;
                if (!wifiManager.isWifiEnabled()) {
                    enabling = true;
                    waiting = true;
                    wifiManager.setWifiEnabled(true);

                    enableTimer = new Timer();
                    enableTimeoutTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (stopEnabling()) {

                                Message message = new Message();
                                message.what = MSG_WIFI_ENABLE_RESULT;
                                if (wifiManager.isWifiEnabled()) {
                                    message.obj = "true";
                                    handler.sendMessage(message);
                                } else {
                                    message.obj = "false";
                                    handler.sendMessage(message);
                                }
                            }
                            cancelEnableTimeout();
                        }
                    };
                    enableTimer.schedule(enableTimeoutTask, 40000);
                }

                while (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED && enabling) {//等待WiFi打开
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // !waiting lets the already-on path skip stopEnabling. On the waiting path,
                // stopEnabling returns true only if the timer has not fired yet.
                if (enableListener != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED
                        && (!waiting || stopEnabling())) {
                    enabling = false;
                    cancelEnableTimeout();
                    handler.sendEmptyMessage(MSG_WIFI_READY);
                }
            }
        }).start();
    }

    /**
     * Returns the SSID for Wi-Fi, the lowercased type name for any other active network, or null
     * when there is no context or no active network.
     */
    public String getCurrentSsid() {
        String ssid = null;
        if (context != null) {
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
            if (networkInfo != null) {
                String typeName = networkInfo.getTypeName();
                if (typeName.equals("WIFI")) {
                    ssid = ((WifiManager) context.getSystemService(context.WIFI_SERVICE)).getConnectionInfo().getSSID(); //ssid有双引号
                    // From API 17 getSSID wraps a UTF-8 name in double quotes. The quotes are
                    // stripped so the result compares equal to the plain name passed to connect.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if(ssid.startsWith("\"")&&ssid.endsWith("\"")){
                            ssid = ssid.substring(1,ssid.length()-1);
                        }
                    }
                } else {
                    ssid = typeName.toLowerCase();//如果是手机网络 就返回mobile
                }
            }
        }

        return ssid;
    }

    public void connect(final String ssid, final String password, ConnectListener listener) {
        connectListener = listener;
        targetSsid = ssid;

        String currentSsid = getCurrentSsid();

        // When the device is already on the target network, success is reported synchronously on
        // the caller's thread, without the handler, and no worker thread starts.
        if (currentSsid != null && currentSsid.equals(ssid)) {
            if (connectListener != null) {
                connectListener.onConnectSuccess();
            }
            return;
        }



        new Thread(new Runnable() {
            @Override
            public void run() {
                connectHandled = false;
                // Each saved network with a non-null SSID is disabled and removed before the new
                // configuration is added.
                removeSavedNetworks();
                boolean connectResult = false;
                // The quoted SSID is tried first. If adding or enabling it fails, one more attempt
                // uses the raw SSID.
                WifiConfiguration configuration = createConfiguration("\"" + ssid + "\"", password, wifiManager);
                int netId = wifiManager.addNetwork(configuration);

                if (netId != -1 && wifiManager.enableNetwork(netId, true)) {
                    connectResult = true;
                } else {
                    WifiConfiguration configuration2 = createConfiguration(ssid, password, wifiManager);
                    int netId2 = wifiManager.addNetwork(configuration2);
                    if (netId2 != -1 && wifiManager.enableNetwork(netId2, true)) {
                        connectResult = true;
                    }
                }

                // Success here only means the configuration was added and enabled. The actual
                // result comes later, either from the receiver seeing targetSsid or from the 40 s
                // timeout checking the current SSID.
                if (connectResult) {
                    registerReceiver();
                    connectTimer = new Timer();
                    connectTimeoutTask = new TimerTask() {
                        @Override
                        public void run() {
                            Logger.log(TAG, "执行超时 == ");
                            if (claimConnect()) {

                                String currentSsid = getCurrentSsid();

                                Message message = new Message();
                                message.what = MSG_CONNECT_RESULT;
                                // The timeout still reports success if the device reached the
                                // target by then without a matching broadcast.
                                if (currentSsid != null && currentSsid.equals(targetSsid)) {
                                    message.obj = "true";
                                    handler.sendMessage(message);
                                } else {
                                    message.obj = "false";
                                    handler.sendMessage(message);
                                }
                            }

                            cancelConnectTimeout();
                        }
                    };
                    connectTimer.schedule(connectTimeoutTask, 40000); //40s超时
                } else {
                    // Marks the attempt as settled before posting the failure. No timer or
                    // receiver exists on this path.
                    connectHandled = true;
                    Message message = new Message();
                    message.what = MSG_CONNECT_RESULT;
                    message.obj = "false";
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Builds a WPA-PSK configuration that allows both TKIP and CCMP. hiddenSSID is set so the
     * network is probed even if it does not broadcast. A saved configuration that
     * findConfigurationBySsid matches is removed first.
     */
    private WifiConfiguration createConfiguration(String ssid, String password, WifiManager wifiManager) {
        WifiConfiguration conf = new WifiConfiguration();
        conf.allowedAuthAlgorithms.clear();
        conf.allowedGroupCiphers.clear();
        conf.allowedKeyManagement.clear();
        conf.allowedPairwiseCiphers.clear();
        conf.allowedProtocols.clear();
        conf.SSID = ssid;
        WifiConfiguration existingConfig = findConfigurationBySsid(ssid, wifiManager);
        if (existingConfig != null) {
            wifiManager.removeNetwork(existingConfig.networkId);
        }
        // Quotes around the key mark it as an ASCII passphrase, not a hex key, following the
        // WifiConfiguration convention.
        conf.preSharedKey = "\"" + password + "\"";
        conf.hiddenSSID = true;
        conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        conf.status = WifiConfiguration.Status.ENABLED;
        conf.wepTxKeyIndex = 0;

        return conf;
    }

    /**
     * disconnect is called for each removed entry, which drops the current connection.
     * saveConfiguration persists the removals and runs even when nothing was removed.
     */
    public void removeSavedNetworks() {
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();

        if (existingConfigs != null && existingConfigs.size() != 0) {
            for (int position = 0; position < existingConfigs.size(); position++) {
                WifiConfiguration existingConfig = existingConfigs.get(position);
                if (existingConfig.SSID != null) {
                    wifiManager.disableNetwork(existingConfig.networkId);
                    wifiManager.disconnect();
                    wifiManager.removeNetwork(existingConfig.networkId);
                }
            }
        }

        wifiManager.saveConfiguration();
    }

    /**
     * On API 17 and later, only stored SSIDs wrapped in quotes are compared, with the quotes
     * stripped, against ssid. Before API 17, the stored value is compared with ssid wrapped in
     * quotes. Null SSIDs are skipped and the first match is returned. Example: stored "\"Home\""
     * with ssid "Home" matches in both branches.
     */
    private WifiConfiguration findConfigurationBySsid(String ssid, WifiManager wifiManager) {
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();

        if (existingConfigs == null || existingConfigs.isEmpty()) {
            return null;
        }

        Iterator<WifiConfiguration> iterator = existingConfigs.iterator();
        while (iterator.hasNext()) {
            WifiConfiguration existingConfig = iterator.next();
            if (existingConfig.SSID == null) {
                continue;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if(existingConfig.SSID.startsWith("\"") && existingConfig.SSID.endsWith("\"")){
                    if(existingConfig.SSID.substring(1,existingConfig.SSID.length()-1).equals(ssid)){
                       return existingConfig;
                    }
                }
            }else {
                if(existingConfig.SSID.equals("\"" + ssid + "\"")){
                    return existingConfig;
                }
            }
        }

        return null;
    }

    /**
     * The no-argument constructor binds the handler to the Looper of the thread that constructs
     * WiFiTools, so every listener callback posted here runs on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CONNECT_RESULT) {
                String connectResult = (String) msg.obj;

                if (connectResult.equals("true")) {
                    if (connectListener != null) {
                        connectListener.onConnectSuccess();
                    }
                } else {
                    if (connectListener != null) {
                        connectListener.onConnectFailure();
                    }
                }

                // Runs after either outcome. unregisterReceiver checks receiverRegistered, so it
                // does nothing when no receiver was registered.
                unregisterReceiver();
            } else if(msg.what == MSG_WIFI_ENABLE_RESULT){
                String enableResult = (String) msg.obj;
                if(enableResult.equals("true")){
                    if (enableListener != null) {
                        enableListener.onEnableSuccess();
                    }
                }else {
                    if (enableListener != null) {
                        enableListener.onEnableFailure();
                    }
                }
            } else if(msg.what == MSG_NETWORK_CONNECTED){
                if(networkListener != null){
                    networkListener.onNetworkConnected();
                }
            } else if(msg.what == MSG_NETWORK_DISCONNECTED){
                if(networkListener != null){
                    networkListener.onNetworkDisconnected();
                }
            } else if(msg.what == MSG_WIFI_READY){
                if(enableListener != null){
                    // Both MSG_WIFI_READY and a "true" MSG_WIFI_ENABLE_RESULT end in
                    // onEnableSuccess.
                    enableListener.onEnableSuccess();
                }
            } else if(msg.what == MSG_SCAN_DONE){
                if(scanListener != null){
                    // The 5G flag is passed first, matching the ScanListener parameter order.
                    scanListener.onScanFinished(hasCityWifi5G, hasCityWifi);
                }
            }
        }
    };

    /**
     * Reports success directly, on the thread that delivers the broadcast, once the active SSID
     * equals targetSsid. The winner of claimConnect cancels the timer and unregisters this
     * receiver itself.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "android.net.conn.CONNECTIVITY_CHANGE":
                    String currentSsid = getCurrentSsid();

                    if (currentSsid != null && currentSsid.equals(targetSsid)) {
                        // This check without a lock is only a shortcut; claimConnect makes the
                        // actual decision.
                        if (!connectHandled) {
                            if (connectListener != null && claimConnect()) {
                                cancelConnectTimeout();
                                unregisterReceiver();
                                connectListener.onConnectSuccess();
                            }
                        }
                    }
                    break;
            }
        }
    };

    private void registerReceiver() {
        Logger.log(TAG, "注册广播 == ");
        // The flag lets unregisterReceiver skip unregistering a receiver that is not registered,
        // which would throw IllegalArgumentException.
        receiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(receiver, filter);
    }

    private void unregisterReceiver() {
        if (receiverRegistered) {
            Logger.log(TAG, "取消广播 == ");
            context.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    /**
     * Synchronized because both the timer thread and the broadcast thread call it. Timer.cancel
     * stops future runs, but a task that is already running completes.
     */
    private synchronized void cancelConnectTimeout() {
        Logger.log(TAG, "取消超时 == ");
        if (connectTimer != null) {
            connectTimer.purge();
            connectTimer.cancel();
            connectTimer = null;
        }

        if (connectTimeoutTask != null) {
            connectTimeoutTask = null;
        }
    }

    /**
     * A test-and-set under the object lock: one caller per attempt gets true, and every later
     * caller gets false until connect resets connectHandled.
     */
    private synchronized boolean claimConnect() {
        if (connectHandled) {
            return false;
        }
        connectHandled = true;
        return true;
    }

    /**
     * A test-and-clear: only the first caller after enabling was set gets true, so the poll loop
     * and the timeout never both report.
     */
    private synchronized boolean stopEnabling() {
        boolean wasEnabling = enabling;
        enabling = false;
        return wasEnabling;
    }

    private synchronized void cancelEnableTimeout() {
        Logger.log(TAG, "取消超时 == ");
        if (enableTimer != null) {
            enableTimer.purge();
            enableTimer.cancel();
            enableTimer = null;
        }

        if (enableTimeoutTask != null) {
            enableTimeoutTask = null;
        }
    }

    public void setNetworkListener(NetworkListener listener) {
        networkListener = listener;

        // AppUtils events are relayed through the handler, so networkListener runs on the
        // handler's thread and not on the thread AppUtils calls from.
        AppUtils.registerNetworkStateListener(new AppUtils.NetworkStateListener() {
            @Override
            public void onNetworkConnected() {
                handler.sendEmptyMessage(MSG_NETWORK_CONNECTED);
            }

            @Override
            public void onNetworkDisconnected() {
                handler.sendEmptyMessage(MSG_NETWORK_DISCONNECTED);
            }
        });
    }
}
