// Stand-in for the share SDK's platform keys (com.umeng.socialize.PlatformConfig).
// It keeps the app id and secret given for each platform; get(platform) reads them back.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {

    private static final Map<SHARE_MEDIA, String[]> KEYS = new EnumMap<>(SHARE_MEDIA.class);

    public static synchronized void setWeixin(String appId, String appSecret) {
        KEYS.put(SHARE_MEDIA.WEIXIN, new String[] {appId, appSecret});
    }

    public static synchronized void setSinaWeibo(String appKey, String appSecret) {
        KEYS.put(SHARE_MEDIA.SINA, new String[] {appKey, appSecret});
    }

    public static synchronized void setQQZone(String appId, String appKey) {
        KEYS.put(SHARE_MEDIA.QQ, new String[] {appId, appKey});
    }

    // {id, secret} as set, or null.
    public static synchronized String[] get(SHARE_MEDIA platform) {
        String[] keys = KEYS.get(platform);
        return keys == null ? null : keys.clone();
    }
}
