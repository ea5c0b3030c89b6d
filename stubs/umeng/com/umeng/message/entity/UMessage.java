// Stand-in for the push SDK's message entity (com.umeng.message.entity.UMessage).
// A plain holder of the fields the app reads; a test fills it and hands it to the handlers
// kept by PushAgent.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    public String msg_id;
    public String custom;
    public Map<String, String> extra = new HashMap<>();
}
