/*
 * Loads the usage guide from the server and shows it in a WebView, with HJLoadFailImageView
 * switching between the page and an error view. initContent creates the loading dialog and the
 * fail view's retry listener before calling initViews, because initViews starts the first
 * loadContent and its callbacks use both. A retry builds a new loading dialog and repeats the same
 * request.
 */
package com.calrezo.module.information.activity;

import android.annotation.SuppressLint;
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
 * 使用教程界面
 *
 */
public class HJInstructionsActivity extends HJBaseActivity
{
    private ImageView backImage;
    private WebView contentWebView;
    private HJLoadFailImageView loadFailView;
    private HJLoadingDialog loadingDialog=null;

    @Override
    protected void initContent()
    {
        this.setContentView(R.layout.activity_hjinstructions);
        initLoadingDialog();
        this.loadFailView = (HJLoadFailImageView) this.findViewById(R.id.coverge_loadfail);
        this.loadFailView.setListener(new HJLoadFailImageView.RefreshListener() {
            @Override
            public void onRefresh() {
                initLoadingDialog();
                loadContent();
            }
        });
        this.initViews();
        this.setListeners();
    }

    private void initViews()
    {
        this.backImage = (ImageView) this.findViewById(R.id.include_img_back);
        TextView titleView = (TextView) this.findViewById(R.id.include_tx_title);
        this.contentWebView=(WebView)this.findViewById(R.id.webView);

        titleView.setText("使用教程");
        // The request starts here, after contentWebView has been found, because the success
        // callback writes into it.
        loadContent();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadContent(){
        networkApi.getUserGuide(new TypeReference<Object>(){},new NetworkApi.ResultCallback<Object>(){
            @Override
            public void onSuccess2(String s, Object o) {
                AppUtils.dismissLoadingDialog(HJInstructionsActivity.this,loadingDialog);
                // JavaScript is enabled before every load, so scripts in the guide HTML run.
                contentWebView.getSettings().setJavaScriptEnabled(true);
                // o is the HTML body itself, not a URL. With the about:blank base, relative links
                // in it have no server to resolve against.
                contentWebView.loadDataWithBaseURL("about:blank", String.valueOf(o), "text/html", "utf-8", null);
                // On success the fail view is told to show the WebView. On failure it shows its
                // network-error state instead, and its onRefresh starts a retry.
                loadFailView.showContent(contentWebView, loadFailView);
            }

            @Override
            public void onFailure2(HttpException e, String s) {
                AppUtils.dismissLoadingDialog(HJInstructionsActivity.this,loadingDialog);
                loadFailView.showNetworkError(contentWebView,loadFailView);
            }
        });

    }

    private void setListeners()
    {
        this.backImage.setOnClickListener(this.backClickListener);
    }

    private View.OnClickListener backClickListener   = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.include_img_back:
                    HJInstructionsActivity.this.finish();
                    break;
            }
        }
    };

    private void initLoadingDialog(){
        loadingDialog=new HJLoadingDialog(this);
    }

}
