// Stand-in for the push SDK's message handler (com.umeng.message.UmengMessageHandler).
// The default getNotification builds a plain notification from the message (its custom text);
// the default dealWithCustomMessage does nothing. The app subclasses both.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    private static final String CHANNEL_ID = "push";

    public Notification getNotification(Context context, UMessage msg) {
        int icon = context.getApplicationInfo().icon;
        CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(msg.custom)
                .setAutoCancel(true);
        if (msg.msg_id != null) {
            builder.getExtras().putString("msg_id", msg.msg_id);
        }
        return builder.build();
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
