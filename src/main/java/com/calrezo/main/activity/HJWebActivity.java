/*
 * Hosts a WebView built in code and fills it according to the "type" intent extra. The content is
 * a privacy policy or mall page fetched as HTML through networkApi, a fixed search page, or a
 * caller-supplied banner URL. The WebViewClient keeps http and https navigation inside the view
 * and hands a few other schemes to outside apps. Back steps through WebView history before closing
 * the screen, and onDestroy detaches and destroys the view.
 */
package com.calrezo.main.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.calrezo.common.HJBaseActivity;
import com.calrezo.main.R;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.Logger;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

/** 零流量产品中使用的webView
 */
public class HJWebActivity extends HJBaseActivity {

    private static final String LOG_TAG = "HJWebActivity";
    private static final String INJECTION_MARKER = "**injection**";

    private RelativeLayout webContainer;
    private WebView webView;


    @Override
    protected void initContent() {
        setContentView(R.layout.activity_hjweb);

        webContainer = (RelativeLayout)findViewById(R.id.layout_web);
        String type = getIntent().getStringExtra("type");

        //webView
        webView = new WebView(this);
        // Below API 19 images start disabled. The client turns them back on once a page finishes.
        webView.getSettings().setJavaScriptEnabled(true);
        //是否显示滚轮
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        //图片自动加载
        if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and up, images load together with the page. Below it they stay off until
            // onPageFinished switches them on.
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log(LOG_TAG, "url = " + url);
                // Returning false lets the WebView load the URL itself. ret stays false only for
                // URLs starting with the lowercase prefixes http: or https:.
                boolean ret = false;

                //非http链接不在WebView中加载，部分协议交给外部应用打开
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    // Dialer, SMS, mail and map links are opened through ACTION_VIEW in another
                    // app; for example, "tel:123" goes to the dialer. Any other scheme, such as
                    // "ftp:", is neither opened nor loaded, because ret becomes true in both
                    // cases.
                    if (url.startsWith("tel:") ||
                            url.startsWith("sms:") ||
                            url.startsWith("mailto:") ||
                            url.startsWith("geo:0,0?q=") ||
                            url.startsWith("maps:")) {
                        try {
                            Log.d(LOG_TAG, "loading in external app");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                             startActivity(intent);
                        } catch(ActivityNotFoundException e) {
                            // When no app can handle the link, the error is only logged and the
                            // current page stays.
                            Logger.log(LOG_TAG, "Error opening external app " + e.toString());
                        }
                    }
                    ret = true;
                }

                return ret;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Switches image loading back on after it was turned off below API 19. The check
                // makes this a no-op for later pages.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }

        });

        // MATCH_PARENT in both directions makes the WebView fill the container taken from the
        // layout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webContainer.addView(webView, lp);

        // type must be non-null, since switching on a null String throws NullPointerException. An
        // unmatched value loads nothing and leaves the view blank.
        switch (type) {
            case "privacyPolice":
                loadPrivacyPage();
                break;

            case "introduceBox":
                loadHtmlPage("introduceBox");
                break;

            case "scancode":
                webView.loadUrl("http://www.baidu.com");
                break;

            case "banner":
                String url = getIntent().getStringExtra("url");

                // Only http or https banner URLs are loaded, with the scheme compared
                // case-insensitively. A missing url or any other scheme leaves the view blank.
                if (url != null) {
                    String scheme = Uri.parse(url).getScheme();
                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        webView.loadUrl(url);
                    }
                }
                break;
        }

    }

    /**
     * Sends the device id along with fixed strings for the other fields. Both callbacks leave the
     * result unused.
     */
    private void loadUserInfo() {
        //先获取用户userId,macId
        networkApi.getConnectWifiPage("userId", AppUtils.getDeviceId(this), "macId",
                new TypeReference<String>() {
                }, new NetworkApi.ResultCallback<String>() {

                    @Override
                    public void onSuccess2(String method, String response) {

                    }

                    @Override
                    public void onFailure2(HttpException error, String errMsg) {

                    }

                });
    }

    /**
     *
     * 网络请求并加载指定的html页面
     */
    private void loadHtmlPage(String page) {
        //网络请求html页面
        networkApi.fetchMallPage(page, new TypeReference<String>() {
        }, new NetworkApi.ResultCallback<String>() {

            // The HTML string is loaded with a null base URL, so relative links in it have no
            // server address to resolve against.
            @Override
            public void onSuccess2(String method, String response) {

                //加载html页面
                webView.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
            }

            // On failure nothing is loaded and the WebView stays as it was.
            @Override
            public void onFailure2(HttpException error, String errMsg) {
                //加载失败
            }

        });
    }

    /**
     * 加载隐私政策
     */
    private void loadPrivacyPage() {
        //网络请求html页面
        networkApi.getPrivacyPolicy(new TypeReference<String>() {
        }, new NetworkApi.ResultCallback<String>() {

            // The policy HTML is loaded the same way as the page in loadHtmlPage.
            @Override
            public void onSuccess2(String method, String response) {

                //加载html页面
                webView.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
            }

            @Override
            public void onFailure2(HttpException error, String errMsg) {
                //加载失败
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // Back goes to the previous page while history exists. With no history, or for held-key
        // repeats, the base class handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()
                && event.getRepeatCount() == 0) {
            webView.goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onDestroy() {
        // The view is detached from its container before destroy, since a WebView should be out of
        // the view tree when it is destroyed.
        webContainer.removeView(webView);
        webView.destroy();
        super.onDestroy();
    }
}
