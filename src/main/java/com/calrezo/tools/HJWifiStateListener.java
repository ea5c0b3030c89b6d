/*
 * Receives connectivity-change broadcasts and gets the current network type from
 * AppUtils.getNetworkType. It passes only transitions to a StateListener: mobile data, some other
 * named network, or no network. lastNetType holds the last reported state, and shouldNotify
 * compares each new state with it so that repeated broadcasts for the same state do not fire a
 * callback twice. The lookup uses the context given to the constructor, so the no-argument
 * constructor leaves that context null.
 */
package com.calrezo.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HJWifiStateListener extends BroadcastReceiver {
    private static final String TAG = "HJWifiStateListener";

    private String lastNetType = null;
    private StateListener listener;
    private Context context;

    public interface StateListener {
        void onConnected(boolean wifi, String netType);

        void onDisconnected();

        void onMobileConnected(String netType);
    }

    public HJWifiStateListener() {
    }

    public HJWifiStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the connectivity action is handled. A switch on a String needs a non-null action.
        switch (intent.getAction()) {
            case "android.net.conn.CONNECTIVITY_CHANGE":
                // 使用构造时传入的context
                String nettype = AppUtils.getNetworkType(this.context);

                // State is tracked only while a listener is set, so lastNetType does not change
                // for broadcasts that arrive before setListener.
                if (listener != null) {
                    if (nettype != null) {
                        // The comparison ignores case. Mobile is always stored and reported as
                        // lowercase "mobile", not as the raw type string.
                        if (nettype.toUpperCase().equals("MOBILE")) {//如果是手机网络 就提供mobile
                            if (shouldNotify(2, nettype)) {
                                lastNetType = "mobile";
                                listener.onMobileConnected("mobile");
                            }
                        } else if (shouldNotify(0, nettype)) {//否则就提供当前网络
                            lastNetType = nettype;
                            listener.onConnected(true, nettype);
                        }
                    } else if (shouldNotify(1, nettype)) {
                        lastNetType = null;
                        listener.onDisconnected();
                    }
                }


                break;
        }
    }

    /**
     * 避免多次回调多次处理逻辑,判断是否要执行回调
     */
    private boolean shouldNotify(int type, String newNetType) {
        boolean shouldNotify = false;

        switch (type) {
            case 0://连上了某个网络
                if ((lastNetType != null && lastNetType.equals(newNetType))) {
                    shouldNotify = false;
                } else {
                    shouldNotify = true;
                }

                break;
            case 1://断开了网络连接
                if (lastNetType == null) {
                    shouldNotify = false;
                } else {
                    shouldNotify = true;
                }

                break;
            case 2://切换到了手机网络

                if ((lastNetType != null && lastNetType.equals("mobile"))) {
                    shouldNotify = false;
                } else {
                    shouldNotify = true;
                }

                break;
        }

        return shouldNotify;
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

}
