/*
 * Shows one strategy (travel guide) entry. It fills the header from the launching intent's extras,
 * fetches the full detail through NetworkApi, and renders its HTML body in a WebView that is
 * created in code and added to the content layout. Text sizes come from AppPrefs and are applied
 * by rewriting inline CSS values in the HTML. Scrolling fades the title bar and status bar
 * backgrounds from transparent to opaque over the first 320 px. A "textStyle" broadcast reads the
 * share dialog's result array to switch between four size presets, re-renders the page and saves
 * the sizes. init runs these steps in order, so the sizes are in place before the response is
 * rendered.
 */
package com.calrezo.module.strategy.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.common.StatusBarHelper;
import com.calrezo.common.view.ActivityStackManager;
import com.calrezo.main.R;
import com.calrezo.main.util.HJLoadingDialog;
import com.calrezo.main.view.HJSimpleDraweeView;
import com.calrezo.module.news.view.ShareDialog;
import com.calrezo.module.strategy.view.HJStrategyScrollview;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.GetStrategyDetailResponse;
import com.calrezo.service.networkservice.httpmodel.StrategyDetail;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.Logger;
import com.calrezo.tools.PermissionHelper;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

/**
 * 攻略详情页面
 */
public class HJStarategyDetailActivity extends Activity {

    private static final String TAG = "StarategyDetail";

    /**
     * The activity is pushed onto this tracker in onCreate and popped in finish, so the two calls
     * stay paired.
     */
    protected ActivityStackManager activityTracker = ActivityStackManager.getInstance();
    private NetworkApi apiClient =  NetworkApi.getInstance();
    private AppPrefs preferenceHelper = AppPrefs.getInstance();

    private RelativeLayout strategyLayout ;
    private int spareOffset;
    //滚动的距离
    private int currentScroll;



    //顶部返回按钮
    private ImageView backButton = null;
    private ImageView shareButton ;
    private HJSimpleDraweeView coverImage ;
    private TextView titleView ;
    private TextView timeView ;
    private TextView sourceView = null;
    private WebSettings webSettings;
    private WebView webView;
    StatusBarHelper statusBarHelper;
    private String type;
    private String url;
    private String detailId;
    private String title;
    private String source;
    private HJStrategyScrollview scrollView;
    //上一次滚动的距离
    private int lastScrollY;
    private RelativeLayout titleLayout;
    private View statusBarView;
    private Drawable actionBarBackground;
    private View alphaView ;
    private LinearLayout contentLayout ;
    AppSession userSession = AppSession.getInstance();
    private StrategyDetail strategyDetail;
    //分享布局
    private ShareDialog shareDialog;
    private int screenWidth ;
    private int screenHeight ;
    /**
     * These defaults (17/11/22) match preset 12 in TextStyleReceiver. They stay in effect when the
     * stored sizes are not loaded, for example when the storage permission check fails.
     */
    int titleTextSize = 17;
    int timeTextSize = 11;
    int contentLineHeight = 22;
    private int shareWidth ;
    private int shareHeight ;
    private TextStyleReceiver textStyleReceiver ;

    private static final int REQUEST_PERMISSION_CODE = 101;
    //sd卡权限
    private String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private PermissionHelper permissionHelper = PermissionHelper.getInstance();

    private HJLoadingDialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view work so that finish, which pops it, always has a matching
        // entry.
        activityTracker.pushActivity(this);
        loadingDialog = new HJLoadingDialog(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //透明栏需要在SDK19版本以上才能实现
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
            //透明状态栏
            setTranslucentStatusBar(true);
            statusBarHelper = new StatusBarHelper(this);
            statusBarHelper.setTintEnabled(false);
            Logger.log(TAG, "------------");
        }
        Logger.log(TAG,"-------*******----");
        // Everything after the portrait lock and the status bar setup happens in init.
        init();
    }

    /**
     * 初始化数据
     */
    protected void init(){
        // Sizes must be read before loadData starts the request, because renderDetail reads the
        // size fields at the moment the response arrives.
        loadStrategyDetail();
        setupViews();
        loadData();
        setListeners();
        registerTextStyleReceiver();
    }

    /**
     * 检查SD卡权限，有权限时加载尺寸
     */
    private void loadStrategyDetail(){
        // When the check passes, the sizes are read at once. Otherwise the defaults stay until
        // onRequestPermissionsResult sees a grant and calls loadScreenSizes.
        if(permissionHelper.checkPermissions(this,storagePermissions,"请打开访问SD卡权限",false,getPackageName())){
            loadScreenSizes();
        }
    }

    /**
     * 获取保存的尺寸
     */
    private void loadScreenSizes() {
        // The array is read by position in the same order TextStyleReceiver saves it: width,
        // height, time size, title size, line height, share width, share height. Indices 0 to 6
        // are read, so it needs at least seven entries.
        int[] screenSizes = preferenceHelper.getStrategyTextSizes(this);
        Logger.log(TAG,"onCreate------------->"+screenSizes[0]+"------"+screenSizes[1]+"------"+screenSizes[2]+"------"+screenSizes[3]+"******"+screenSizes[4]);
        screenWidth = screenSizes[0]; //屏幕宽
        screenHeight = screenSizes[1];
        timeTextSize = screenSizes[2]; //字体大小
        titleTextSize = screenSizes[3];
        contentLineHeight = screenSizes[4];
        shareWidth = screenSizes[5]; //分享框大小
        shareHeight = screenSizes[6];
    }

    /**
     * 初始化页面布局
     */
    protected void setupViews() {
        /**
         * 判断当前手机是否支持透明效果
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setContentView(R.layout.activity_starategy_detail);

        } else {
            setContentView(R.layout.activity_starategy_detail_low);
        }
        detailId = getIntent().getStringExtra("detailId");
        title = getIntent().getStringExtra("title");
        source = getIntent().getStringExtra("source");
        type = getIntent().getStringExtra("type");
        url = getIntent().getStringExtra("url");
        strategyLayout = (RelativeLayout)findViewById(R.id.strategy_layout);
        coverImage =(HJSimpleDraweeView)findViewById(R.id.item_image);
        titleView = (TextView)findViewById(R.id.item_title);
        timeView = (TextView)findViewById(R.id.time);
        sourceView = (TextView)findViewById(R.id.sourse);
        shareButton = (ImageView)findViewById(R.id.img_photo_share);
        backButton = (ImageView) findViewById(R.id.img_photo_back);
        scrollView = (HJStrategyScrollview) findViewById(R.id.strategy_scroll);
        titleLayout = (RelativeLayout) findViewById(R.id.ly_photo_title);
        statusBarView = (View) findViewById(R.id.view_status);
        contentLayout = (LinearLayout)findViewById(R.id.strategy_content);
        alphaView = (View) findViewById(R.id.alpha_view);
        // The alpha scale is 0 to 255, so 25 gives the overlay a faint tint before any scrolling.
        alphaView.getBackground().setAlpha(25);
        // Built in code rather than from the layout, so onDestroy removes it from contentLayout
        // and destroys it explicitly.
        webView = new WebView(this);
        webSettings = webView.getSettings();
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptEnabled(true);
        android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(webView,layoutParams);
        // Both calls overwrite actionBarBackground, so after the second call the field holds
        // statusBarView's background, or a transparent ColorDrawable if that view has none. This
        // is the drawable that the scroll listener fades.
        bindActionBar(titleLayout);
        bindActionBar(statusBarView);
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void setListeners() {
        shareButton.setOnClickListener(clickListener);
        backButton.setOnClickListener( clickListener );
        scrollView.setOnScrollListener(scrollListener);
    }

    /**
     * 获取数据，配置数据
     */
    protected void loadData() {
        // The header is filled from the intent extras first. renderDetail only replaces the title
        // and source when those extras were null.
        titleView.setText(title);
        sourceView.setText("来源："+source);
        coverImage.setImageUrl(url);
        UserTokenVO userTokenVO = userSession.getUserToken(); //获取用户token
        // userId stays null for a signed-out user and is passed to the request as null.
        String userId = null;
        if(userTokenVO != null){
            userId = userTokenVO.getUserId(); //获取UserId
        }
        apiClient.setContext(this,this.getLocalClassName());
        // The anonymous TypeReference subclass keeps the generic response type so that Jackson can
        // deserialize into GetStrategyDetailResponse.
        apiClient.getStrategyDetail(userId,detailId, AppUtils.getTimestamp(), new TypeReference<GetStrategyDetailResponse>(){}, new NetworkApi.ResultCallback<GetStrategyDetailResponse>() {
            @Override
            public void onSuccess2(String requestId, GetStrategyDetailResponse response) {
                Log.i("视频","交意dsfffffffff见反sdf馈"+ requestId);
                strategyDetail = response.getBody();
                // Nothing is rendered when the response has no body; the loading dialog still closes.
                if (strategyDetail != null){
                    renderDetail(); //加载模版
                } else {
                    AppUtils.dismissLoadingDialog(HJStarategyDetailActivity.this, loadingDialog);
                }
            }

            @Override
            public void onFailure2(HttpException error, String requestId) {
                AppUtils.dismissLoadingDialog(HJStarategyDetailActivity.this, loadingDialog);
            }
        });
    }

    /**
     * 攻略模版样式
     */
    private void renderDetail(){
        // renderDetail runs from both the network callback and TextStyleReceiver, so the null
        // check covers a size change that arrives before any detail has loaded.
        if(strategyDetail != null){
            if(source == null) {
                sourceView.setText("来源："+strategyDetail.getSource());
            }
            if(title == null){
                titleView.setText(strategyDetail.getName());
            }
            if(strategyDetail.getImgUrl()!= null){
                coverImage.setImageUrl(strategyDetail.getImgUrl());
            }
            timeView.setText(strategyDetail.getContentTime());
            //对于模板的样式改变
            webSettings.setDefaultFontSize(titleTextSize); //标题字体大小
            timeView.setTextSize(timeTextSize); //时间字体大小
            sourceView.setTextSize(timeTextSize); //来源字体大小
            titleView.setTextSize(titleTextSize); //攻略标题字体
            String content = strategyDetail.getContent(); //攻略的内容
            // Only the exact inline text "font-size: 17px" triggers the rewrite, and the
            // line-height replacement happens only inside this branch. Example: with titleTextSize
            // 19 and contentLineHeight 24, "font-size: 17px" becomes "font-size: 19px" and
            // "line-height: 28px" becomes "line-height: 24px".
            if(content.contains("font-size: 17px")){
                Log.i("视频", "888888888888" + content.replace("font-size: 17px", "font-size: " + titleTextSize + "px").replace("line-height: 28px","line-height: "+contentLineHeight +"px"));
                String content2 = content.replace("font-size: 17px", "font-size: " + titleTextSize + "px").replace("line-height: 28px","line-height: "+contentLineHeight +"px");
                // The HTML is loaded as a string with an about:blank base URL, so it resolves no
                // relative links against any server.
                webView.loadDataWithBaseURL("about:blank",content2,"text/html","utf-8",null); //攻略内容
            }else{
                webView.loadDataWithBaseURL("about:blank",content,"text/html","utf-8",null); //攻略内容
            }
            //点击链接时在当前WebView中打开
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
                AppUtils.dismissLoadingDialog(this, loadingDialog);
        }
    }

    /**
     * 由滑动实现颜色改变
     * @param offset
     * @return
     */
    private int alphaForScroll(int offset) {
        // Maps scroll offset to an alpha on a linear scale from 0 to 255, clamped at 320. Example:
        // an offset of 160 gives 255*160/320.0f = 127.5, which is truncated to 127.
        if(offset>=320){
            return 255;
        }else{
            return (int) (255*offset/320.0f);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.img_photo_back:
                    //回到上个页面
                    restoreBindActionBar(statusBarView);
                    HJStarategyDetailActivity.this.finish();
                    break;
                case R.id.img_photo_share:
                    HashMap<String,String> shareMap = new HashMap<>();
                    // Sharing is skipped until the detail response has loaded.
                    if(strategyDetail != null){
                        shareMap.put("title",strategyDetail.getName());//攻略的标题
                        shareMap.put("imageUrl",strategyDetail.getImgUrl()); //攻略区顶部照片的图
                        shareMap.put("theme","攻略"); //分享的主题

                        String originUrl = strategyDetail.getOriginUrl(); //获取主站的路径
                        String hostname = "http://" + NetworkApi.h5Host;
                        // originUrl is percent-encoded with Uri.encode so that its own ?, & and =
                        // characters cannot split the outer query string.
                        String shareUrl = hostname + "/hj.server/services/strategy/getStrategyShare?id="+detailId+"&origin="+Uri.encode(originUrl);
                        Log.i("分享攻略",shareUrl);
                        shareMap.put("url",shareUrl); //图文详情的链接
                        // A new dialog is created on every tap. The field keeps the latest one so
                        // that TextStyleReceiver can read its result array.
                        shareDialog = new ShareDialog(HJStarategyDetailActivity.this,HJStarategyDetailActivity.this,screenWidth,screenHeight,true,"攻略");
                        shareDialog.setSize(shareWidth,shareHeight);
                        shareDialog.share(shareMap);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 监听scrollView滚动的顶部的实现
     */
    HJStrategyScrollview.ScrollListener scrollListener = new HJStrategyScrollview.ScrollListener() {
        @Override
        public void onScrollStart() {
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            Log.i("距离","-----l----"+l+"--t-----"+t+"---oldl----"+oldl+"-----oldt------"+oldt);
            // Equivalent to 0 < t <= 320. Inside this range the fade follows the scroll position
            // exactly.
            if((t>0 && t<320)||t==320){
                currentScroll = t;
                alphaView.getBackground().setAlpha(0);
                //当滑动到顶部,出现灰色的背景
                if(lastScrollY>t && t<=25){
                    Log.i("距离","---小邓25------t-----"+t);
                    alphaView.getBackground().setAlpha(alphaForScroll(currentScroll));
                }
                // Updated only inside the 0 to 320 range, so jumps beyond it do not count as a
                // previous position.
                lastScrollY = t;
            }else if(t>320){
                currentScroll = 320;
            }else{
                currentScroll = 0;
            }
            // actionBarBackground is the drawable chosen by the last bindActionBar call, and it
            // fades together with the status bar view.
            actionBarBackground.setAlpha(alphaForScroll(currentScroll));
            statusBarView.setAlpha(alphaForScroll(currentScroll));
        }

        @Override
        public void onScrollStateChanged(HJStrategyScrollview view, int scrollState) {
        }
    };
    /**
     * 注册监听字体大小改变的广播
     */
    private void registerTextStyleReceiver() {
        textStyleReceiver = new TextStyleReceiver();
        IntentFilter filter = new IntentFilter();
        // Listens for the custom "textStyle" action. The matching unregisterReceiver call is in
        // onDestroy.
        filter.addAction("textStyle");
        this.registerReceiver(textStyleReceiver,filter);
    }


    /**
     * 接收广播，实现文字大小的切换
     */
    class TextStyleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a share dialog the sizes are left as they are, but they are still saved
            // below.
            if(shareDialog != null) {
                int[] sizes = shareDialog.getResultArray();
                int textPosition = sizes[0];
                screenWidth = sizes[1];
                screenHeight = sizes[2];
                shareWidth = sizes[3];
                shareHeight = sizes[4];
                // Values 11 to 14 select one of four presets, each followed by a re-render.
                // Example: 13 sets title 19, time 13 and line height 24. Any other value changes
                // no sizes.
                switch (textPosition) {
                    case 11:
                        titleTextSize = 15;
                        timeTextSize = 10;
                        contentLineHeight = 20;
                        renderDetail();
                        break;
                    case 12:
                        titleTextSize = 17;
                        timeTextSize = 11;
                        contentLineHeight = 22;
                        renderDetail();
                        break;
                    case 13:
                        titleTextSize = 19;
                        timeTextSize = 13;
                        contentLineHeight = 24;
                        renderDetail();
                        break;
                    case 14:
                        titleTextSize = 22;
                        timeTextSize = 15;
                        contentLineHeight = 26;
                        renderDetail();
                        break;
                    default:
                        break;

                }
            }
            // Saved in the order loadScreenSizes reads back, so the chosen preset applies on the
            // next visit.
            int[] textSizes = {screenWidth,screenHeight,timeTextSize,titleTextSize,contentLineHeight,shareWidth,shareHeight};
            preferenceHelper.saveTextSizes(textSizes, HJStarategyDetailActivity.this, "strategyTextSize");
        }
    }




    /////////////////////////////////////////////////////////////////////生命周期的管理方法//////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the WebView from its parent comes before destroying it.
        contentLayout.removeAllViews();
        if(webView!=null){
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }

        android.app.ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        am.killBackgroundProcesses(getPackageName());
        unregisterReceiver(textStyleReceiver);
    }

    private void setTranslucentStatusBar(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the FLAG_TRANSLUCENT_STATUS bit, leaving the other window flags as
        // they were, and then writes the attributes back.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public  void bindActionBar(View view) {
        if(view!=null) {
            actionBarBackground = view.getBackground();
            if (actionBarBackground == null) {
                // Falls back to a transparent ColorDrawable so that later setAlpha calls always
                // have a target.
                actionBarBackground = new ColorDrawable(0);
            }
            actionBarBackground.setAlpha(0);
            // statusBarView is assigned in setupViews before this runs. It starts fully
            // transparent along with the drawable.
            statusBarView.setAlpha(0);
        }
    }

    public  void restoreBindActionBar(View view) {
        if(view!=null){
            actionBarBackground = view.getBackground();
            if (actionBarBackground == null) {
                actionBarBackground = new ColorDrawable(Color.parseColor("#0288f5"));
            }
            // Full alpha makes the bar opaque. The fallback drawable is created with the fixed
            // blue colour given here.
            actionBarBackground.setAlpha(255);
        }
    }




    /**
     * 点击手机的返回键，返回上一页面而不是整个网页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat count must be 0 so that holding the back key steps back only one page. Only
        // the back key is handled here, and only while the WebView has history.
        if (webView.canGoBack()
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            webView.goBack();
            return true;
        }
        // Reached for every other key, and for the back key once the WebView has no more history.
        restoreBindActionBar(statusBarView);
        return super.onKeyDown(keyCode, event);
    }




    /**
     * 回调6.0权限的请求
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean flag = false;
        // Only the first grant result is checked, so a grant of the read permission alone counts
        // as success.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            flag = true;
        }
        switch(requestCode){
            case REQUEST_PERMISSION_CODE:
                if(flag){
                    Logger.log(TAG, "*******6.0回调********");
                    // The loaded sizes take effect from the next renderDetail call.
                    loadScreenSizes();
                }else{
                    Logger.log(TAG,"*******6.0拒绝********");
                }
                break;
        }
       super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 实现分享弹框里面的onActivityResult()
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the UMeng share SDK so that the share dialog's login or share
        // flows can finish.
        UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
    }

////////////////////////////////////////////////////手机字体处理类///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public Resources getResources() {//禁止app字体大小跟随系统字体大小调节
        Resources resources = super.getResources();
        Configuration configuration = new android.content.res.Configuration();
        // Resetting the configuration to defaults on every call sets the font scale to 1, so text
        // ignores the system font size setting.
        configuration.setToDefaults();//设置默认
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }




    /**
     * 将该Activity从ActivityList中删除
     */
    @Override
    public void finish() {
        // Pops the tracker entry before the real finish. This covers both the back button and the
        // system back key, since both lead here.
        activityTracker.popActivity(this);
        super.finish();
    }
}
