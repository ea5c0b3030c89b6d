// Stand-in for the push SDK's notification click handler
// (com.umeng.message.UmengNotificationClickHandler). The default does nothing; the app
// subclasses dealWithCustomAction.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
