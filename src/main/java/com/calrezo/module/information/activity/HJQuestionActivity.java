/*
 * Shows the common-questions page. The server sends the page as HTML, and a WebView displays it.
 * initContent sets the layout, creates a loading dialog, binds the views and sends the request. On
 * success the callback enables JavaScript and loads the HTML. On failure it shows the
 * network-error view, whose refresh callback creates a fresh dialog and asks again.
 */
package com.calrezo.module.information.activity;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.HJBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.HJLoadingDialog;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

/**
 * 常见问题
 */
public class HJQuestionActivity extends HJBaseActivity {
    private ImageView backButton;
    private WebView webView;
    private HJLoadFailImageView loadFailView;
    private HJLoadingDialog loadingDialog = null;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_hjquestion);
        // Created before the request so that each callback has a dialog to dismiss.
        createLoadingDialog();
        loadFailView = (HJLoadFailImageView)findViewById(R.id.coverge_loadfail);
        // The retry path makes a new loading dialog before requesting again.
        loadFailView.setListener(new HJLoadFailImageView.RefreshListener() {
            @Override
            public void onRefresh() {
                createLoadingDialog();
                loadQuestions();
            }
        });
        // The request callbacks use webView, which bindViews assigns.
        bindViews();
        loadQuestions();
        bindListeners();
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.include_img_back);
        TextView tvTitle = (TextView) findViewById(R.id.include_tx_title);
        webView = (WebView) findViewById(R.id.webView);
        tvTitle.setText("常见问题");
    }

    /**
     * 加载常见问题
     */
    private void loadQuestions() {
        networkApi.getCommonProblems(new TypeReference<String>(){},
                new NetworkApi.ResultCallback<String>() {
                    @Override
                    public void onSuccess2(String tag, String response) {
                        Log.i("个人资料", "常见问题33333333responseString");
                        AppUtils.dismissLoadingDialog(HJQuestionActivity.this, loadingDialog);
                        webView.getSettings().setJavaScriptEnabled(true);
                        //如果返回的内容是完整的HTML界面,采用下面方法.
                        webView.loadDataWithBaseURL("about:blank", response, "text/html", "utf-8",
                                null);
                        // On success the loaded page is shown; on failure the error view is shown
                        // in its place.
                        loadFailView.showContent(webView,loadFailView);
                    }

                    @Override
                    public void onFailure2(HttpException error, String msg) {
                        AppUtils.dismissLoadingDialog(HJQuestionActivity.this, loadingDialog);
                        loadFailView.showNetworkError(webView,loadFailView);
                    }
                });
    }

    // 绑定侦听器. 
    private void bindListeners() {
        // One listener is shared and switches on view id; only the back button is bound.
        backButton.setOnClickListener(backClickListener);
    }

    // 左上角回退按钮点击事件.
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.include_img_back:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    private void createLoadingDialog() {
        // Each call replaces the field, so the callbacks dismiss the most recently created dialog.
        loadingDialog = new HJLoadingDialog(this);
    }


}
