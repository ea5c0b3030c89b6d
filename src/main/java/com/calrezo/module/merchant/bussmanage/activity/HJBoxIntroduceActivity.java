package com.calrezo.module.merchant.bussmanage.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.HJLoadingDialog;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

/**
 * Shows one HTML page fetched from the server. The page is chosen by the int extra "webUrl", and
 * only values 1 to 5 set a title and start a load.
 */
public class HJBoxIntroduceActivity extends HJModulBaseActivity {

    private ImageView backImage;

    private TextView titleView4;

    private WebView webView;

    private HJLoadFailImageView loadFailView;

    private int webUrlType;

    /**
     * Static, so all instances of this page share one NetworkApi instance.
     */
    private static NetworkApi networkService = NetworkApi.getInstance();

    private HJLoadingDialog loadingDialog = null;

    @Override
    protected void initViews() {
        this.setContentView(R.layout.activity_boxintroduce);
        //创建加载对话框
        createLoadingDialog();

        backImage = (ImageView) findViewById(R.id.include_img_back);
        titleView4 = (TextView) findViewById(R.id.include_tx_title);
        webView= (WebView) findViewById(R.id.webView);
        loadFailView = (HJLoadFailImageView) findViewById(R.id.coverge_loadfail);


        // Retry after a failed load requests the same page type again with a fresh loading dialog.
        loadFailView.setListener(new HJLoadFailImageView.RefreshListener() {
            @Override
            public void onRefresh() {
                //加载进度框
                createLoadingDialog();
                showPageByType(webUrlType);
            }
        });

    }

    @Override
    protected void initListeners() {
        backImage.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // getExtras() is used directly, so the starting intent must carry extras. A missing
        // "webUrl" reads as 0 and loads nothing.
        webUrlType=getIntent().getExtras().getInt("webUrl");
        showPageByType(webUrlType);
    }

    /**
     * 分情况处理开启的界面
     * @param type 页面类型
     */
    private void showPageByType(int type) {

        // Any value outside 1 to 5 leaves the title empty and the web view untouched.
        switch (type){
            case 1:
                //wifi 盒子页面
                titleView4.setText("WiFi盒子");
                loadWifiIntroPage();
                break;
            case 2:
                //商家入驻
                titleView4.setText("商家入驻协议");
                loadMerchantAgreementPage();
                break;
            case 3:
                //用户注册协议
                titleView4.setText("注册协议");
                loadRegisterAgreementPage();
                break;
            case 4:
                //隐私策略
                titleView4.setText("全城WiFi使用条款和隐私协议");
                loadPolicyPage();
                break;
            case 5:
                //关于页面
                titleView4.setText("关于" + getString(R.string.app_name));
                loadAboutPage();
                break;

        }
    }

    /**
     *  加载关于界面
     */
    private void loadAboutPage() {
        // Every loader follows the same rule: the loading dialog is dismissed on both success and
        // failure, and the load-fail view switches between the web view and the failure image.
        networkService.getIntroduceWiFi(new TypeReference<Object>(){}, new NetworkApi.ResultCallback<Object>() {
            @Override
            public void onSuccess2(String msg, Object t) {
                  /*
                * 加载完成关闭dialog
                * */
                AppUtils.dismissLoadingDialog(HJBoxIntroduceActivity.this, loadingDialog);

                // JavaScript is enabled before the page loads, so scripts in the returned HTML can
                // run.
                webView.getSettings().setJavaScriptEnabled(true);
                // t is the HTML body itself. With an "about:blank" base URL, relative links
                // inside it have no site to resolve against.
                webView.loadDataWithBaseURL("about:blank", String.valueOf(t), "text/html", "utf-8", null);
                loadFailView.showContent(webView,loadFailView);
            }

            @Override
            public void onFailure2(HttpException e, String msg) {
                /*
                * 加载完成关闭dialog
                * */
                AppUtils.dismissLoadingDialog(HJBoxIntroduceActivity.this, loadingDialog);
                loadFailView.showNetworkError(webView, loadFailView);
            }
        });

    }

    /**
     *  隐私政策
     */
    private void loadPolicyPage() {
        networkService.getPrivacyPolicy(new TypeReference<Object>(){}, new NetworkApi.ResultCallback<Object>() {
            @Override
            public void onSuccess2(String msg, Object t) {
                  /*
                * 加载完成关闭dialog
                * */
                AppUtils.dismissLoadingDialog(HJBoxIntroduceActivity.this, loadingDialog);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadDataWithBaseURL("about:blank", String.valueOf(t), "text/html", "utf-8", null);
                loadFailView.showContent(webView,loadFailView);
            }

            @Override
            public void onFailure2(HttpException e, String msg) {
                  /*
                * 加载完成关闭dialog
                * */
                AppUtils.dismissLoadingDialog(HJBoxIntroduceActivity.this, loadingDialog);
                loadFailView.showNetworkError(webView, loadFailView);
            }
        });
    }

    /**
     * 加载WiFi盒子介绍界面
     */
    private void loadWifiIntroPage() {
        networkService.getIntroduceBox(new TypeReference<Object>(){}, new NetworkApi.ResultCallback<Object>() {
            @Override
            public void onSuccess2(String msg, Object t) {
                  /*
                * 加载完成关闭dialog
                * */
                AppUtils.dismissLoadingDialog(HJBoxIntroduceActivity.this, loadingDialog);

                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadDataWithBaseURL("about:blank", String.valueOf(t), "text/html", "utf-8", null);
                loadFailView.showContent(webView,loadFailView);
            }

            @Override
            public void onFailure2(HttpException e, String msg) {
                /*
                * 加载完成关闭dialog
                * */
                AppUtils.dismissLoadingDialog(HJBoxIntroduceActivity.this, loadingDialog);
                loadFailView.showNetworkError(webView, loadFailView);
            }
        });
    }

    /**
     * 加载商家入驻协议界面
     */
    private void loadMerchantAgreementPage() {
        networkService.getShopLocated(new TypeReference<Object>(){}, new NetworkApi.ResultCallback<Object>() {
            @Override
            public void onSuccess2(String msg, Object t) {
                  /*
                * 加载完成关闭dialog
                * */
                AppUtils.dismissLoadingDialog(HJBoxIntroduceActivity.this, loadingDialog);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadDataWithBaseURL("about:blank", String.valueOf(t), "text/html", "utf-8", null);
                loadFailView.showContent(webView,loadFailView);
            }

            @Override
            public void onFailure2(HttpException e, String msg) {
                /*
                * 加载完成关闭dialog
                * */
                AppUtils.dismissLoadingDialog(HJBoxIntroduceActivity.this, loadingDialog);
                loadFailView.showNetworkError(webView, loadFailView);
            }
        });


    }

    /**
     * 加载用户注册协议界面
     */
    private void loadRegisterAgreementPage() {
        networkService.getUserRegister(new TypeReference<Object>(){}, new NetworkApi.ResultCallback<Object>() {
            @Override
            public void onSuccess2(String msg, Object t) {
                  /*
                * 加载完成关闭dialog
                * */
                AppUtils.dismissLoadingDialog(HJBoxIntroduceActivity.this, loadingDialog);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadDataWithBaseURL("about:blank", String.valueOf(t), "text/html", "utf-8", null);
                loadFailView.showContent(webView,loadFailView);
            }

            @Override
            public void onFailure2(HttpException e, String msg) {
                /*
                * 加载完成关闭dialog
                * */
                AppUtils.dismissLoadingDialog(HJBoxIntroduceActivity.this, loadingDialog);
                loadFailView.showNetworkError(webView, loadFailView);
            }
        });

    }

    @Override
    protected void handleClick(View view) {
        switch (view.getId()) {
            case R.id.include_img_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 创建加载对话框
     */
    private void createLoadingDialog() {
        // Replaces the previous reference each time. Later dismiss calls act only on the most
        // recently created dialog.
        loadingDialog = new HJLoadingDialog(this);
    }

}
