/*
 * Shows one of three server-supplied HTML documents in a WebView, chosen by the intent's "type"
 * extra. initViews builds the WebView in code, adds it to contentLayout, and calls loadByType,
 * which sets the title and starts the matching request. Each request's callbacks dismiss the
 * dialog held in loadingDialog. On success they load the returned HTML and reveal the content; on
 * failure they show the fail view, whose refresh listener makes a fresh dialog and repeats
 * loadByType. The back key steps through WebView history before leaving, and onDestroy detaches
 * and destroys the WebView.
 */
package com.calrezo.module.security.activity;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.HJLoadingDialog;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.Logger;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

public class HJCoverageDetailActivity extends HJModulBaseActivity
{
    private static final String TAG = "DetailActivity";
    private ImageView   backImageView;//返回图标
    private TextView    titleView;//标题title
    private WebView     webView;//显示网页
    private RelativeLayout    contentLayout;//内容整体布局，包括加载失败布局以及内容布局
    private HJLoadFailImageView loadFailView;//加载失败布局

    /**
     * Replaced by createLoadingDialog on the first load and on each retry; the callbacks dismiss
     * whichever instance the field holds when they run.
     */
    private HJLoadingDialog loadingDialog=null;


    @Override
    protected void initViews() {
        setContentView(R.layout.activity_coveragedetail);

        createLoadingDialog();

        backImageView=(ImageView)findViewById(R.id.include_img_back);
        titleView=(TextView)findViewById(R.id.include_tx_title);
        contentLayout=(RelativeLayout)findViewById(R.id.covergedetail_layout);
        loadFailView=(HJLoadFailImageView)findViewById(R.id.coverge_loadfail);
        // A listener is installed only if none is set yet, so one attached elsewhere is kept.
        if(loadFailView.getListener()==null){
            loadFailView.setListener(new HJLoadFailImageView.RefreshListener() {
                @Override
                public void onRefresh() {
                    createLoadingDialog();
                    loadByType();
                }
            });
        }

        // Built in code and placed into contentLayout below; onDestroy removes it from that same
        // layout before destroying it.
        webView=new WebView(this);
        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示

        // Below API 19, images are held back while the page renders and are switched on in
        // onPageFinished, so text appears first and images follow; on 19 and up they load at once.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The check makes this a no-op on API 19 and up, where image loading is already
                // on.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });
        //加载父容器中
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT on both axes makes the WebView fill contentLayout, the same layout the fail
        // view switches between content and error.
        contentLayout.addView(webView,layoutParams);

        loadByType();
    }

    private void loadByType()
    {
        // Each case sets the title and then sends its own request. Any other value matches no
        // case, so no title is set and no request is sent. HJJoinActivity opens this screen with
        // "service".
        final String type=getIntent().getStringExtra("type");
        switch (type){
            case "detail":
                titleView.setText("赔付条件");
                loadDetail();
                break;
            case "claims":
                titleView.setText("索赔流程");
                loadClaims();
                break;
            case "service":
                titleView.setText("理赔服务协议");
                loadService();
                break;
        }
    }

    @Override
    protected void initListeners() {
        backImageView.setOnClickListener(this);
    }

    /**
     * Left empty because the request is started from initViews through loadByType.
     */
    @Override
    protected void loadData() {

    }

    private void loadDetail()
    {
        // The body arrives as a String through TypeReference<String>; onSuccess2 renders its
        // second argument t, not result.
        networkApi.getClaimsScope(new TypeReference<String>() {}, new NetworkApi.ResultCallback<String>() {
            @Override
            public void onSuccess2(String result, String t) {
                Logger.log(TAG,"索赔范围成功");

                AppUtils.dismissLoadingDialog(HJCoverageDetailActivity.this,loadingDialog);
                // The reply t is raw HTML decoded as UTF-8. With a null base URL, relative links
                // and resources in it have nothing to resolve against.
                webView.loadDataWithBaseURL(null, t, "text/html", "utf-8", null);
                loadFailView.showContent(contentLayout,loadFailView);

            }

            @Override
            public void onFailure2(HttpException exception, String message) {
                Logger.log(TAG,"索赔范围失败");
                AppUtils.dismissLoadingDialog(HJCoverageDetailActivity.this,loadingDialog);
                // The error view takes the place of the content, and the refresh listener set in
                // initViews retries the same type.
                loadFailView.showNetworkError(contentLayout,loadFailView);
            }
        });
    }

    /**
     * Same flow as loadDetail, for the service agreement; this is the mode HJJoinActivity opens.
     */
    private void loadService()
    {
        networkApi.getServiceAgreement(new TypeReference<String>() {}, new NetworkApi.ResultCallback<String>() {
            @Override
            public void onSuccess2(String result, String t) {
                Logger.log(TAG,"理赔服务协议成功");
                AppUtils.dismissLoadingDialog(HJCoverageDetailActivity.this,loadingDialog);
                webView.loadDataWithBaseURL(null, t, "text/html", "utf-8", null);
                loadFailView.showContent(contentLayout,loadFailView);
            }

            @Override
            public void onFailure2(HttpException exception, String message) {
                Logger.log(TAG,"理赔服务协议失败");
                AppUtils.dismissLoadingDialog(HJCoverageDetailActivity.this,loadingDialog);
                loadFailView.showNetworkError(contentLayout,loadFailView);
            }
        });
    }

    /**
     * Same flow as loadDetail, for the claims process.
     */
    private void loadClaims()
    {
        networkApi.getClaimsProcess(new TypeReference<String>() {}, new NetworkApi.ResultCallback<String>() {
            @Override
            public void onSuccess2(String result, String t) {
                Logger.log(TAG,"索赔流程成功");
                AppUtils.dismissLoadingDialog(HJCoverageDetailActivity.this,loadingDialog);
                webView.loadDataWithBaseURL(null, t, "text/html", "utf-8", null);
                loadFailView.showContent(contentLayout,loadFailView);
            }

            @Override
            public void onFailure2(HttpException exception, String message) {
                Logger.log(TAG,"索赔流程失败");
                AppUtils.dismissLoadingDialog(HJCoverageDetailActivity.this,loadingDialog);
                loadFailView.showNetworkError(contentLayout,loadFailView);
            }
        });
    }

    @Override
    protected void handleClick(View view) {
        switch (view.getId()){
            case R.id.include_img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // WebView.destroy is meant to be called once the view is detached from the view system, so
        // removeView comes first, and super.onDestroy runs last.
        if (webView != null) {
            contentLayout.removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the WebView has history and the event is not a key repeat.
        // Auto-repeat events from a held key fall through to the default handling, and so does any
        // press with no history, which leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()&& event.getRepeatCount() == 0) {
            webView.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void createLoadingDialog(){
        loadingDialog= new HJLoadingDialog(this);
    }
}
