// Stand-in for the push SDK's entry point (com.umeng.message.PushAgent).
// The push servers are not reachable here, so it only keeps what the app sets: one instance
// per process, the message handler and the notification click handler. A test reads the
// handlers back and delivers a UMessage to them itself.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    // No push connection to open: nothing to do on start.
    public void onAppStart() {
    }

    // This stand-in posts no notifications itself, so the limit has nothing to act on.
    public void setDisplayNotificationNumber(int number) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }
}
