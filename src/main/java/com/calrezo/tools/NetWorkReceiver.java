/*
 * Wraps a dynamically registered connectivity receiver. It reports the network type from
 * AppUtils.getNetworkType to a NetworkCallback whenever that type differs from the last one
 * reported. startListening registers the receiver and resets lastNetwork to a sentinel string, so
 * the first broadcast after each start is always reported. stopListening has to be paired with it,
 * because unregistering a receiver that is not registered throws IllegalArgumentException.
 */
package com.calrezo.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class NetWorkReceiver {

    private Context context;
    private String lastNetwork = "calrezo_wifistate_0";
    private String currentNetwork;
    private Object lock = new Object();
    private NetworkCallback callback;

    public NetWorkReceiver(Context context) {
        this.context = context;
    }

    public interface NetworkCallback {
        void onNetworkChanged(String network);
    }

    public void startListening(NetworkCallback callback) {
        this.callback = callback;
        lastNetwork = "calrezo_wifistate_0";
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Compares the two values with null handled: two nulls count as the same, and null against
     * non-null counts as different. Example: last "WIFI" and current null gives false, so losing
     * the network reaches the callback as null.
     */
    private boolean isSameNetwork() {
        boolean same = true;
        if (lastNetwork == null) {
            if (currentNetwork != null) {
                same = false;
            }
        } else {
            if (currentNetwork == null) {
                same = false;
            }else {
                if(!lastNetwork.equals(currentNetwork)){
                    same = false;
                }
            }
        }
        return same;
    }

    public void stopListening() {
        context.unregisterReceiver(connectivityReceiver);
    }

    // 广播接收网络连接是否连接
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "android.net.conn.CONNECTIVITY_CHANGE":
                    // Reading, comparing and updating both network fields happen under lock. The
                    // callback also runs inside the lock, on the thread that delivers the
                    // broadcast.
                    synchronized (lock) {
                        currentNetwork = AppUtils.getNetworkType(NetWorkReceiver.this.context);
                        // While the sentinel is still in lastNetwork, the first result is reported
                        // unconditionally, even when it is null.
                        if (lastNetwork != null && lastNetwork.equals("calrezo_wifistate_0")) {
                            lastNetwork = currentNetwork;
                            if (callback != null) {
                                callback.onNetworkChanged(lastNetwork);
                            }
                        } else {
                            if (!isSameNetwork()) {
                                lastNetwork = currentNetwork;
                                if (callback != null) {
                                    callback.onNetworkChanged(lastNetwork);
                                }
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
