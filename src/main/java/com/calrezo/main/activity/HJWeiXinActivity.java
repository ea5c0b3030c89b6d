/*
 * Shows a fixed title and a WebView that loads a fixed address as soon as the screen is set up.
 * initContent must run setUpWebView before bindBackButton, because the back image is looked up
 * there. The title's back image always closes the screen, and the Back key does too once the
 * WebView has no history left to go back through. loadWeiXinPage can instead fetch HTML through
 * networkApi and load it into the same view.
 */
package com.calrezo.main.activity;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.common.HJBaseActivity;
import com.calrezo.main.R;
import com.calrezo.service.networkservice.NetworkApi;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

/**微信公众号Activity
 */
public class HJWeiXinActivity extends HJBaseActivity {

    private final static String LOG_TAG = "HJWeiXinActivity";

    private RelativeLayout webContainer;
    private WebView webView;
    private ImageView backButton;


    @Override
    protected void initContent() {
        setContentView(R.layout.activity_hjwei_xin);

        //webView初始配置相关
        setUpWebView();

        //其他初始化工作
        bindBackButton();
    }

    //webView初始配置相关
    private void setUpWebView() {
        ((TextView)findViewById(R.id.include_tx_title)).setText("微信公众号");
        // Looked up here but bound to its listener only later, in bindBackButton.
        backButton = (ImageView)findViewById(R.id.include_img_back);

        //整个加载webView的Layout
        webContainer = (RelativeLayout)findViewById(R.id.layout_weixin);

        //webView
        webView = new WebView(this);

        //js支持允许
        webView.getSettings().setJavaScriptEnabled(true);
        //是否显示滚轮
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        //选择可以让图片自动加载的时机
        if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and up, images load with the page. Below it they stay off until
            // onPageFinished enables them.
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        webView.setWebViewClient(new WebViewClient() {

            //页面加载完成后
            @Override
            public void onPageFinished(WebView view, String url) {
                // Reads the webView field rather than view; both are the same instance. Below API
                // 19, images turn on once the first page finishes.
                super.onPageFinished(view, url);

                //加载完成后打开图片自动加载功能
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

        });

        // Added without explicit layout params, so the container's default params apply.
        webContainer.addView(webView);
        webView.loadUrl("http://www.baidu.com");
    }

    //绑定回退按钮
    private void bindBackButton() {
        // backClickListener is a field set when the activity object is constructed, so it already
        // exists when initContent runs.
        backButton.setOnClickListener(backClickListener);
    }

    //返回按钮
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switches on the view id; only the back image finishes the screen, and any other id
            // is ignored.
            switch (v.getId()) {
                case R.id.include_img_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    //响应返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()
                && event.getRepeatCount() == 0) {
            webView.goBack();
            ret = true;
        }else{
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    //结束webView界面回收webView相关内存
    @Override
    protected void onDestroy() {
        // The view is detached, any load in progress is stopped, and the view is destroyed, all
        // before the base class tears down.
        webContainer.removeAllViews();
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }

    /**
     * 唤醒微信，然后使用webView加载返回的HTML页面
     */
    private void loadWeiXinPage() {
        //异步请求加载HTML页面
        networkApi.awakenWeixin("businessId", "token", "userId", "macId",
                new TypeReference<String>() {
                }, new NetworkApi.ResultCallback<String>() {

                    // The response body is loaded as HTML with a null base URL. Failures are
                    // ignored and the current page stays.
                    @Override
                    public void onSuccess2(String method, String response) {
                        //加载html页面
                        webView.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
                    }

                    @Override
                    public void onFailure2(HttpException error, String errMsg) {

                    }

                });
    }
}
