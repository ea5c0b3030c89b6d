/*
 * Shows a splash screen while it asks the server for a start-page image, then opens the guide
 * screen on first launch or the main screen otherwise. onCreate starts the image request and a
 * three-second timer thread. Whichever of the network callback and the timer reaches
 * completeStartup first sets a one-time flag and hands its result to StartPageHandler; later calls
 * are ignored. The handler shows the image if the response carries one. A worker thread then waits
 * (two extra seconds after a successful load, plus up to three seconds polling
 * AppSession.networkBusy) before starting the next activity and finishing this one.
 */
package com.calrezo.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calrezo.common.AppInitializer;
import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.main.R;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.FindHomePageResponse;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;

import java.lang.ref.WeakReference;

import org.codehaus.jackson.type.TypeReference;

/**启动页面
 */
public class HJStartPageActivity extends Activity {

    private NetworkApi networkService = NetworkApi.getInstance();
    private AppPrefs settingsStore = AppPrefs.getInstance();
    private BitmapUtils bitmapUtils = null;

    /**
     * Set only inside the synchronized completeStartup, so only the first of the network result
     * and the timeout is ever delivered.
     */
    private boolean finished = false;

    private ImageView splashView;

    /**
     * Built in a field initializer on the main thread, so it is bound to the main Looper and
     * handleMessage runs on the UI thread even when the timer thread sends. The constructor values
     * are overwritten by setResult before any message is sent.
     */
    StartPageHandler handler = new StartPageHandler(this, false, null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //栈内已有启动页面的实例，则结束当前实例
        if (!isTaskRoot()) {
            // An instance already sits below this one in the task, so this copy closes at once
            // without starting any request or timer.
            finish();
        } else {
            //设置网络上下文
            networkService.setContext(this, this.getLocalClassName());

            //去除状态栏和标题栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            //加载界面布局
            setContentView(R.layout.activity_hjstart_page);
            splashView = (ImageView)findViewById(R.id.img_startpage);

            Log.i("HJNetworkService", "autoGetPersonInfo");
            //autoGetPersonInfo
            AppInitializer.autoGetPersonInfo(this, false);
            //开始加载启动页面
            startLoading();
        }
    }

    /**
     * 开始加载启动页面
     */
    private void startLoading() {
        //异步请求启动页面
        networkService.findHomePage(new TypeReference<FindHomePageResponse>() {
        }, new NetworkApi.ResultCallback<FindHomePageResponse>() {

            // Success passes delayed=true, so the image stays on screen for two extra seconds
            // before moving on.
            @Override
            public void onSuccess2(String method, FindHomePageResponse response) {
                //加载成功
                completeStartup(true, response);
            }

            // Failure reports no response and no extra delay, so navigation starts as soon as the
            // handler runs.
            @Override
            public void onFailure2(HttpException error, String errMsg) {
                //加载失败
                completeStartup(false, null);
            }

        });

        //开启线程，3秒后超时处理
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Three one-second sleeps make the timeout fire about three seconds after the
                // request starts. An interrupt only cuts one sleep short and the loop goes on.
                // Afterwards it reports failure; if the response already arrived, that call does
                // nothing.
                for(int i=0; i<3; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                //超时，不展示网络图片
                completeStartup(false, null);
            }
        }).start();
    }

    /**
     * 完成启动加载，发送消息（只执行一次）
     * @param delayed 是否加载成功，成功则展示图片后延时跳转
     * @param response 启动页面请求返回数据
     */
    private synchronized void completeStartup(boolean delayed, FindHomePageResponse response) {
        // Synchronized because the timer thread and the network callback can both reach this. The
        // first caller sets finished and sends; any later caller skips the block.
        if(!finished) {
            finished = true;

            // The result is stored on the handler before message 1 is queued, so handleMessage
            // reads these values when it processes the message.
            handler.setResult(delayed, response);
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //启动界面屏蔽返回键
        if(keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            // A first Back press is consumed, so the splash cannot be left before it forwards.
            // Held-key repeats fall through to the default handling.
            return true;
        } else{

            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * 启动界面Handler
     */
    class StartPageHandler extends Handler {

        WeakReference<HJStartPageActivity> activityRef;
        private boolean delayed;
        private FindHomePageResponse response;

        StartPageHandler(HJStartPageActivity activity, boolean delayed, FindHomePageResponse response) {
            this.activityRef = new WeakReference<HJStartPageActivity>(activity);
            this.delayed = delayed;
            this.response = response;
        }

        public void setResult(boolean delayed, FindHomePageResponse response) {
            this.delayed = delayed;
            this.response = response;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity is held weakly, so a queued message does not keep a destroyed splash
            // alive. If it has been collected, the message is dropped.
            HJStartPageActivity activity = activityRef.get();
            if (activity == null)
                return;

            if(msg.what == 1) {
                // The image is shown only when the body has a non-empty image string. A response
                // without one still goes on to navigation below.
                if (response != null) {
                    //加载网络图片展示
                    //启动页面加载
                    bitmapUtils = AppUtils.getBitmapUtils(HJStartPageActivity.this);
                    if(response.getBody() != null && response.getBody().getImage() != null && !response.getBody().getImage().equals("")) {
                        bitmapUtils.display(splashView, response.getBody().getImage());
                    }
                }
                // The waiting runs off the UI thread so the sleeps do not block drawing.
                // startActivity and finish are then called from this worker thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //加载成功，展示图片后再跳转
                        if (delayed) {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        //autoGetPersonInfo在onCreate中调用
                        int count = 0;
                        //等待网络响应
                        while(!AppSession.networkBusy && count < 3) {
                            count++;
                            Log.i("HJNetworkService", String.valueOf(AppSession.networkBusy));
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        //是否是初次启动应用程序
                        if (settingsStore.isFirstStart(HJStartPageActivity.this)) {
                            settingsStore.setFirstStart("false", HJStartPageActivity.this);
                            //打开引导页面
                            HJStartPageActivity.this.startActivity(new Intent(HJStartPageActivity.this, HJGuideActivity.class));
                            HJStartPageActivity.this.finish();
                        } else {
                            //跳转主页面
                            HJStartPageActivity.this.startActivity(new Intent(HJStartPageActivity.this, MainActivity.class));
                            HJStartPageActivity.this.finish();
                        }
                    }
                }).start();
            }
        }
    }
}
