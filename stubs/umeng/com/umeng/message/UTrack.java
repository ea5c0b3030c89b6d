// Stand-in for the push SDK's click statistics (com.umeng.message.UTrack).
// Nothing is reported anywhere: it keeps the ids of the clicked messages, in order, so a test
// can read them.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class UTrack {

    private static UTrack instance;

    private final List<String> clickedIds = new ArrayList<>();

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public synchronized void trackMsgClick(UMessage msg) {
        clickedIds.add(msg.msg_id);
    }

    public synchronized List<String> getClickedMsgIds() {
        return new ArrayList<>(clickedIds);
    }
}
