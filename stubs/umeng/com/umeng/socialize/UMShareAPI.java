// Stand-in for the share SDK's API object (com.umeng.socialize.UMShareAPI).
// isInstall asks the PackageManager whether the platform's app is installed. Sign-in needs the
// platform's servers, which are not rebuilt here: doOauthVerify completes the authorisation for
// the platform it is given (onComplete, with no account data), so the app goes on to share. No
// other activity is started by this stand-in, so onActivityResult has nothing to deliver.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

public class UMShareAPI {

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        String pkg = packageOf(platform);
        if (pkg == null) {
            return true; // SMS and email are part of the device
        }
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, 0, new HashMap<String, String>());
            }
        });
    }

    static String packageOf(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
            case WEIXIN_FAVORITE:
                return "com.tencent.mm";
            case QQ:
            case QZONE:
                return "com.tencent.mobileqq";
            case SINA:
                return "com.sina.weibo";
            case TENCENT:
                return "com.tencent.WBlog";
            default:
                return null;
        }
    }
}
