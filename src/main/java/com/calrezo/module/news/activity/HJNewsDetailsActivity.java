/*
 * Shows one news article fetched by id: a server request returns the detail, which fills the
 * title, source and date views, loads the HTML body into a WebView built in code, and lists
 * related articles. Tapping a related article opens another instance of this screen. Text sizes
 * and the share dialog's position and offsets are read from AppPrefs at start, changed by a
 * "textStyle" broadcast, and saved back in the same six-value order. A failed request shows an
 * error view whose refresh repeats the request. The receiver registered in onCreate is
 * unregistered in onDestroy, where the WebView is also detached and destroyed.
 */
package com.calrezo.module.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.common.HJBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.HJLoadingDialog;
import com.calrezo.module.news.adapter.RelatedNewsAdapter;
import com.calrezo.view.HJListView;
import com.calrezo.module.news.view.ShareDialog;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.FindNewsDetail;
import com.calrezo.service.networkservice.httpmodel.FindNewsDetailResponse;
import com.calrezo.service.networkservice.httpmodel.NewsVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.Logger;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

//新闻详情

public class HJNewsDetailsActivity extends HJBaseActivity implements View.OnClickListener{
    private AppSession userTokenManager = AppSession.getInstance();
    private String userId;            //用户ID
    private String newsId;            //新闻id
    private RelativeLayout contentLayout;
    private HJLoadFailImageView failView;
    private FindNewsDetail newsDetail ; //新闻详情对象
    private ImageView imgBack;        //返回键
    private ImageView imgShare;       //分享键
    private TextView tvTitle;			  //标题栏
    private TextView tvContent;       //内容标题
    private TextView tvSource;        //内容来源
    private TextView tvTime;          //内容发表时间
    private HJListView lvRelatedrReading;	 //关联阅读
    private LinearLayout mWebViewContent;
    private WebView wv;
    private LinearLayout ll_related_news;  //关联阅读
    private ArrayList<NewsVO> relatedNews ;//关联阅读新闻
    private String contentHtml;            //内容html
    private String imgUrl;
    private AppPrefs settingsManager = AppPrefs.getInstance();

    private ShareDialog shareDialog;

    /**
     * Default sizes; loadTextSize replaces them before any view is filled.
     */
    private int mMetaTextSize = 11;
    private int mTitleTextSize = 17;

    private String TAG = "HJNewsDetailsActivity";

    private HJLoadingDialog alert = null;
    private TextSizeReceiver receiver;

    /**
     * Passed to ShareDialog when sharing; loaded from prefs and replaced by the dialog's result on
     * each "textStyle" broadcast.
     */
    private int positionX, positionY, offsetX,offsetY;       //分享弹窗的位置X,Y及偏移
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);

        ll_related_news = (LinearLayout) findViewById(R.id.llt_related_news);
        alert = new HJLoadingDialog(HJNewsDetailsActivity.this);
        // Sizes are loaded before the request starts, so showData can apply them to the first
        // response.
        loadTextSize();

        newsId = getIntent().getStringExtra("newsId");

        findViews();
        initListener();
        loadNewsDetail();//加载新闻详情

        registerTextSizeReceiver();
    }

    private void loadTextSize() {
        // The stored array holds six values in a fixed order: position X and Y, meta text size,
        // title text size, offset X and Y. The receiver saves them in that same order.
        int[] textSizes = settingsManager.getTextSizes(this, "newsTextSize");
        Logger.log(TAG, "onCreate------------->"+textSizes[0]+"------"+textSizes[1]+"------"+textSizes[2]+"------"
                +textSizes[3]+"----"+textSizes[4]+"----"+textSizes[5]);
        positionX = textSizes[0];
        positionY = textSizes[1];
        mMetaTextSize = textSizes[2];
        mTitleTextSize = textSizes[3];
        offsetX = textSizes[4];
        offsetY = textSizes[5];
    }

    private void findViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.news_detail_layout);
        failView = (HJLoadFailImageView) findViewById(R.id.news_detail_fail);
        imgBack = (ImageView)findViewById(R.id.img_newsDetail_back);
        imgShare = (ImageView) findViewById(R.id.img_newsDetail_share);
        tvTitle = (TextView) findViewById(R.id.tv_title_head);	//标题栏名称
        tvContent = (TextView) findViewById(R.id.tv_title_newsdetails);	//内容标题
        tvSource = (TextView) findViewById(R.id.tv_source_newsdetails);	//内容来源
        tvTime = (TextView) findViewById(R.id.tv_time_newsdetails);	//内容发表时间
        lvRelatedrReading = (HJListView) findViewById(R.id.lv_related_reading);//关联阅读

        mWebViewContent = (LinearLayout) findViewById(R.id.llt_webview_newsdetails);//webView布局
        // Built here rather than in the layout and added to mWebViewContent; onDestroy removes it
        // from that container and then destroys it.
        wv = new WebView(this);
        WebSettings webSettings = wv.getSettings();    
		webSettings.setBlockNetworkImage(false);
		webSettings.setJavaScriptEnabled(true);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mWebViewContent.addView(wv, layoutParams);

    }
    private void initListener() {

        imgBack.setOnClickListener(this);			//返回按钮
        imgShare.setOnClickListener(this);			//分享

        // 为listview设置监听事件
        lvRelatedrReading.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //获取listView中的newsId
                String newsId = relatedNews.get(position).getId();
                Intent intent = new Intent(HJNewsDetailsActivity.this,HJNewsDetailsActivity.class);
                intent.putExtra("newsId",newsId);
                startActivity(intent);
            }
        });
    }

    private void showData() {
        Logger.log(TAG, "__setData");
        // Runs on the first successful response and again on each size change from the receiver.
        // Each call reapplies the sizes and reloads the body.
        tvTime.setTextSize(mMetaTextSize);
        tvSource.setTextSize(mMetaTextSize);
        tvContent.setTextSize(mTitleTextSize);

        tvContent.setText(newsDetail.getTitle());	//新闻标题
        String strTime = AppUtils.formatDate(newsDetail.getContentTime());
        tvSource.setText("来源：" + newsDetail.getSource());	//新闻来源
        tvTime.setText(strTime);			//新闻时间

        //加载新闻内容html
        if (newsDetail.getContent() != null && !newsDetail.getContent().equals("null")){
            contentHtml = newsDetail.getContent();

            // Inline 17px sizes become the title size: with title size 22, each "font-size: 17px"
            // turns into "font-size: 22px". Other bodies get the default font size set below.
            if(contentHtml.contains("font-size: 17px")) {
                String s = contentHtml.replace("font-size: 17px", "font-size: "+mTitleTextSize+"px");
                wv.loadDataWithBaseURL("about:blank", s, "text/html", "utf-8", null);
            } else {
                wv.loadDataWithBaseURL(null, contentHtml, "text/html", "utf-8", null);
            }

            // Links tapped in the body load in this WebView, so the back key can step back through
            // them.
            wv.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //使用WebView加载显示url
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    Logger.log(TAG, "error" + error.toString());
                }
            });
        }

        //是否展示相关阅读
        relatedNews = newsDetail.getRelatedNews();
        // INVISIBLE keeps the section's space in the layout; the adapter is set only when there
        // is a list.
        if (relatedNews == null || relatedNews.size() == 0){
            ll_related_news.setVisibility(View.INVISIBLE);	//相关阅读隐藏
        }else {
            ll_related_news.setVisibility(View.VISIBLE);	//相关阅读显示
            //加载关联阅读
            RelatedNewsAdapter relatedNewsAdapter = new RelatedNewsAdapter(this,relatedNews, mMetaTextSize);
            lvRelatedrReading.setAdapter(relatedNewsAdapter);
        }

        wv.getSettings().setDefaultFontSize(mTitleTextSize);//内容文字大小
        // Closes the loading dialog once content is filled; the failure path closes it itself.
        AppUtils.dismissLoadingDialog(HJNewsDetailsActivity.this,alert);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_newsDetail_back:			//返回
                finish();
                break;
            case R.id.img_newsDetail_share:			//分享
                HashMap hashMap = new HashMap<>();//分享所需参数集
                // Sharing does nothing until the detail has loaded.
                if(newsDetail !=null){
                    hashMap.put("title",newsDetail.getTitle());		//标题
                    // The first entry of the comma-separated thumbnail list is the share image.
                    // With none, imgUrl keeps its earlier value, null at first.
                    if(newsDetail.getThumbImg()!=null&&!newsDetail.getThumbImg().isEmpty()){
                        String[] images = newsDetail.getThumbImg().split(",");//图片
                        imgUrl = images[0];
                    }
                    hashMap.put("imageUrl",imgUrl);
                    hashMap.put("theme","新闻");
                    // The share link targets NetworkApi.h5Host and carries the original article
                    // address and the title as URL-encoded query values.
                    hashMap.put("url","http://"+ NetworkApi.h5Host+"/hj.server/services/news/getNewsShareContent?contentUrl="+Uri.encode(newsDetail.getOriginal())+"&title="+Uri.encode(newsDetail.getTitle()));
                    Log.i("视频","位置"+positionX);
                    // Each tap makes a new dialog at the saved position and offsets; the receiver
                    // reads the result of the latest one.
                    shareDialog = new ShareDialog(this,this, positionX,positionY, true, "新闻");
                    shareDialog.setSize(offsetX,offsetY);
                    shareDialog.share(hashMap);
                }
                break;
        }
    }

    //新闻详情接口
    public void loadNewsDetail(){
        UserTokenVO userTokenVO = userTokenManager.getUserToken();
        // Without a stored token the request is sent with a null user id.
        userId = userTokenVO == null ? null : userTokenVO.getUserId();
        String nonce = AppUtils.getNonce();
        String deviceId = AppUtils.getDeviceId(this);
        networkApi.findNewsDetail(userId, nonce, deviceId, newsId, new TypeReference<FindNewsDetailResponse>() {}, new NetworkApi.ResultCallback<FindNewsDetailResponse> (){
            @Override
            public void onSuccess2(String result, FindNewsDetailResponse findNewsDetailResponse ) {
                // The content layout is shown for any successful response, but only error code "1"
                // fills the views. Any other code skips showData, which is where the loading
                // dialog is closed.
                failView.showContent(contentLayout,failView);
                if (findNewsDetailResponse.getErrorCode().equals("1")){	//返回成功
                    newsDetail = findNewsDetailResponse.getBody();
                    Log.i("回调的", result);
                    showData();					//加载新闻详情内容
                }
            }
            @Override
            public void onFailure2(HttpException error, String str ) {
                AppUtils.dismissLoadingDialog(HJNewsDetailsActivity.this,alert);
                failView.showNetworkError(contentLayout,failView);
                // The refresh listener is attached once and reused by later failures. Each refresh
                // makes a new loading dialog, switches back to the content view and repeats the
                // request.
                if (failView.getListener() == null){
                    failView.setListener(new HJLoadFailImageView.RefreshListener() {
                        @Override
                        public void onRefresh() {
                            alert = new HJLoadingDialog(HJNewsDetailsActivity.this);
                            failView.showContent(contentLayout,failView);
                            loadNewsDetail();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        Logger.log(TAG, "onDestroy");

        super.onDestroy();
        //释放WebView
        mWebViewContent.removeAllViews();
        // The WebView is stopped, emptied and destroyed after being removed from its container.
        if (wv != null) {
            wv.stopLoading();
            wv.removeAllViews();
            wv.destroy();
        }

        unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through pages opened in the WebView. A held key (repeat count above
        // zero) or an empty history falls through to normal back handling.
        if(wv.canGoBack() && event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
            wv.goBack();//返回上一页面
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so the share flow can complete.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Left empty because onCreate sets the layout and views itself.
     */
    @Override
    protected void initContent() {
    }

    private void registerTextSizeReceiver() {
        receiver = new TextSizeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("textStyle");
        registerReceiver(receiver, intentFilter);
    }

    class TextSizeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent Intent) {
            // The dialog's result array holds five values: a size type, position X and Y, offset X
            // and Y. It is read only once a share dialog exists.
            if(shareDialog != null) {
                int []textSizes = shareDialog.getResultArray();

                int type = textSizes[0];
                positionX = textSizes[1];
                positionY = textSizes[2];
                offsetX = textSizes[3];
                offsetY = textSizes[4];

                Log.i("视频", "接受广播" + type+"---------"+positionX+"----------参考位置-------"+positionY);
                // Each known type sets a meta and title size pair and redraws; for example, type
                // 13 gives 13 and 19. Any other type keeps the current sizes.
                switch (type){
                    case 11:
                        mMetaTextSize = 10;
                        mTitleTextSize = 15;
                        showData();
                        break;

                    case 12:
                        mMetaTextSize = 11;
                        mTitleTextSize = 17;
                        showData();
                        break;

                    case 13:
                        mMetaTextSize = 13;
                        mTitleTextSize = 19;
                        showData();
                        break;

                    case 14:
                        mMetaTextSize = 15;
                        mTitleTextSize = 22;
                        showData();
                        break;
                    default:
                        break;
                }
            }
            // Saved even when no dialog exists, in the order loadTextSize reads the values back.
            int []textSizes = {positionX,positionY,mMetaTextSize,mTitleTextSize,offsetX,offsetY};
            settingsManager.saveTextSizes(textSizes,HJNewsDetailsActivity.this, "newsTextSize");
        }
    }

}
