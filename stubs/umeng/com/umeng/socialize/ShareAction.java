// Stand-in for the share SDK's share builder (com.umeng.socialize.ShareAction).
// The platform apps are not here, so share() sends nothing: it keeps what it was given (the
// last share is readable through getLastShare()) and reports onResult(platform) to the
// listener on the main thread, or onError when no platform was set.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;

public class ShareAction {

    private static ShareAction lastShare;

    private final Activity activity;
    private UMShareListener listener;
    private String title;
    private String text;
    private String targetUrl;
    private UMImage image;
    private UMVideo video;
    private SHARE_MEDIA platform;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.targetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMVideo video) {
        this.video = video;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public void share() {
        synchronized (ShareAction.class) {
            lastShare = this;
        }
        final UMShareListener target = listener;
        if (target == null) {
            return;
        }
        final SHARE_MEDIA to = platform;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (to == null) {
                    target.onError(null, new IllegalStateException("no platform set"));
                } else {
                    // This stub treats a share as done as soon as it is posted, so the listener
                    // gets onResult or onError but never onCancel; the library reports onResult
                    // only after the user finishes in the platform's app, and onCancel when they
                    // back out.
                    target.onResult(to);
                }
            }
        });
    }

    public static synchronized ShareAction getLastShare() {
        return lastShare;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public UMImage getImage() {
        return image;
    }

    public UMVideo getVideo() {
        return video;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }
}
