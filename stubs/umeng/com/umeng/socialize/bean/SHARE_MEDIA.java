// Stand-in for the share SDK's platform list (com.umeng.socialize.bean.SHARE_MEDIA).
// The platforms the app names, plus WEIXIN_FAVORITE, whose name the app compares.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    WEIXIN_FAVORITE,
    QQ,
    QZONE,
    SINA,
    TENCENT,
    SMS,
    EMAIL
}
