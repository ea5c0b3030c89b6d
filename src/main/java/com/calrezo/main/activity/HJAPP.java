/*
 * Application subclass that prepares app-wide services and routes Umeng push messages. The
 * constructor registers the share platform keys; onCreate initializes Fresco, copies the saved
 * token, businesses, user info and city names from AppPrefs into the in-memory AppSession, then
 * installs two push handlers and finally sets up GalleryFinal with a Glide loader. Each push
 * carries an integer type in msg.custom. Types 1 to 5 set a "true" flag in AppPrefs and broadcast
 * the promotion or message action. Types 6 and 7 flag an app or box update. Tapping a notification
 * clears the stored flags, broadcasts, and opens the matching screen.
 */
package com.calrezo.main.activity;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;

import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.listener.GlidePauseOnScrollListener;
import cn.finalteam.galleryfinal.loader.GlideImageLoader;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.module.information.activity.HJMymessageActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJBoxManageActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJBussVerifyActivity;
import com.calrezo.tools.Logger;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;

import java.util.Map;

/**
 * One instance per process; its handlers and fields live as long as the app, so the static
 * cardFlag keeps its value across screens.
 */
public class HJAPP extends MultiDexApplication {

    // 通知类型
    public static final int TYPE_TICKET = 1;
    /**
     * Types 1 to 5 arrive as notification pushes and are handled by both getNotification and the
     * click handler; types 6 and 7 are only handled as custom messages.
     */
    public static final int TYPE_COUPON = 2;
    public static final int TYPE_BUSINESS = 3;
    public static final int TYPE_OFFICIAL = 4;
    public static final int TYPE_BOX = 5;
    // 更新类型
    private static final int CODE_APP_UPDATE = 6;
    private static final int CODE_BOX_UPDATE = 7;
    private static final String TAG = "appApplication";
    /**
     * Broadcast actions sent by the push handlers: promotion for types 1 and 2, message for types
     * 3 to 5, appUpdate for 6 and boxUpdate for 7.
     */
    public static final String actionPromotion = "promotion";
    public static final String actionMessage = "message";
    public static final String actionAppUpdate = "appUpdate";
    public static final String actionBoxUpdate = "boxUpdate";
    /**
     * Kept so onCreate can attach the message and click handlers after onAppStart.
     */
    private PushAgent pushAgent;

    //case true 是卡券 case false 是非卡券
    public static boolean cardFlag = false;

    /**
     * settingsManager holds persisted values keyed by this Context; appStateManager is the
     * in-memory copy that the rest of the app reads.
     */
    private AppPrefs settingsManager = AppPrefs.getInstance();
    private AppSession appStateManager = AppSession.getInstance();


    /**
     * Runs before onCreate, so the share keys are registered before any screen can start a share.
     */
    public HJAPP() {
        //初始化程序时设置分享的信息
        // 微信 appid appsecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");
        Config.REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化fresco
        Fresco.initialize(this);
        Logger.log("appApplication", "HJAPP onCreate");
        // Restores the persisted session into memory once per process start, so screens can read
        // the token and businesses from AppSession without a Context; the city names come from the
        // stored cookies value.
        appStateManager.setUserToken(settingsManager.getUserToken(this));
        appStateManager.setBusinesses(settingsManager.getBusinessVOs(this));
        appStateManager.setUserInfo(settingsManager.getUserInfo(this));
        appStateManager.setCityNames(settingsManager.getCookies(this));

        // Umeng Push 初始化
        pushAgent = PushAgent.getInstance(this);
        pushAgent.onAppStart();
        // Passes 9 to Umeng as the number of notifications to display.
        pushAgent.setDisplayNotificationNumber(9);

        // 自定义消息的实现
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Logger.log(TAG, "提示消息id=" + msg.msg_id);
                Logger.log(TAG, "提示消息内容=" + msg.custom);
                Intent intent = new Intent();
                // msg.custom must be a decimal integer string; Integer.parseInt throws
                // NumberFormatException for anything else.
                switch (Integer.parseInt(msg.custom)) {
                    case TYPE_TICKET:
                        //票券
                        cardFlag = true;
                        // Flags are stored as the string "true", not a boolean; the click handler
                        // resets them through clearTicketMessages or clearBusinessMessages.
                        settingsManager.setMessageFlag("TicketMessage", "true", HJAPP.this);
                        intent.setAction(HJAPP.actionPromotion);
                        break;
                    case TYPE_COUPON:
                        //优惠券
                        cardFlag = false;
                        settingsManager.setMessageFlag("couponsMessage", "true", HJAPP.this);
                        intent.setAction(HJAPP.actionPromotion);
                        break;
                    case TYPE_BUSINESS:
                        settingsManager.setMessageFlag("businessMessage", "true", HJAPP.this);
                        intent.setAction(HJAPP.actionMessage);
                        break;
                    case TYPE_OFFICIAL:
                        settingsManager.setMessageFlag("officialMessage", "true", HJAPP.this);
                        intent.setAction(HJAPP.actionMessage);
                        break;
                    case TYPE_BOX:
                        settingsManager.setMessageFlag("boxMessage", "true", HJAPP.this);
                        intent.setAction(HJAPP.actionMessage);
                        break;
                    default:
                        break;
                }
                // One broadcast per push, so registered screens can refresh their badges before
                // the user taps anything.
                sendBroadcast(intent);
                // The flag and broadcast work has already run by the time the default notification
                // is built and shown.
                return super.getNotification(context, msg);
            }

            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Posts to the main looper so the flag writes and the broadcast run on the main
                // thread, whatever thread Umeng uses to deliver the message.
                new Handler(getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        Logger.log(TAG, "自定义消息id=" + msg.msg_id);
                        Logger.log(TAG, "自定义消息内容=" + msg.custom);
                        //自定义消息的点击统计
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);

                        Intent intent = new Intent();
                        // Example: custom "6" with extra version and url copies both values onto
                        // the intent and broadcasts appUpdate; a missing key gives a null extra.
                        switch (Integer.parseInt(msg.custom)) {
                            case CODE_APP_UPDATE:
                                // app更新
                                Map<String, String> map = msg.extra;
                                String version = map.get("version");
                                String url = map.get("url");
                                settingsManager.setMessageFlag("AppUpdate", "true", HJAPP.this);
                                intent.putExtra("version", version);
                                intent.putExtra("url", url);
                                intent.setAction(HJAPP.actionAppUpdate);
                                break;
                            case CODE_BOX_UPDATE:
                                // 产品更新
                                settingsManager.setMessageFlag("BoxUpdate", "true", HJAPP.this);
                                intent.setAction(HJAPP.actionBoxUpdate);
                                break;
                            default:
                                break;
                        }
                        sendBroadcast(intent);
                    }
                });
            }
        };

        pushAgent.setMessageHandler(messageHandler);

        // Runs when the user taps a notification whose click action is custom; it clears the
        // unread flags, refreshes listeners and opens a screen.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Logger.log(TAG, "点击消息id=" + msg.msg_id);
                Logger.log(TAG, "点击消息内容=" + msg.custom);
                // 根据不同的分类，发送相应的广播，通知对应的被订阅的activity更新UI
                Intent broadcast = new Intent();
                // 点击通知后启动应用
                Intent component = null;

                // Types 1 and 2 both clear the ticket flags; types 3, 4 and 5 all clear the
                // business flags.
                switch (Integer.parseInt(msg.custom)) {
                    case TYPE_TICKET:
                        //票券
                        settingsManager.clearTicketMessages(HJAPP.this);
                        broadcast.setAction(HJAPP.actionPromotion);
                        broadcast.putExtra("isCard", true);
                        // A ticket click, like a coupon click, opens MainActivity on the
                        // promotions tab (mSelecteIndex = 1) and also sets isCard on the broadcast.
                        component = new Intent(HJAPP.this, MainActivity.class);
                        component.putExtra("mSelecteIndex", 1);
                        break;
                    case TYPE_COUPON:
                        //优惠券
                        settingsManager.clearTicketMessages(HJAPP.this);
                        broadcast.setAction(HJAPP.actionPromotion);
                        component = new Intent(HJAPP.this, MainActivity.class);
                        component.putExtra("mSelecteIndex", 1);
                        break;
                    case TYPE_BUSINESS:
                        settingsManager.clearBusinessMessages(HJAPP.this);
                        broadcast.setAction(HJAPP.actionMessage);
                        component = new Intent(HJAPP.this, HJBussVerifyActivity.class);
                        break;
                    case TYPE_OFFICIAL:
                        settingsManager.clearBusinessMessages(HJAPP.this);
                        broadcast.setAction(HJAPP.actionMessage);
                        component = new Intent(HJAPP.this, HJMymessageActivity.class);
                        break;
                    case TYPE_BOX:
                        settingsManager.clearBusinessMessages(HJAPP.this);
                        broadcast.setAction(HJAPP.actionMessage);
                        component = new Intent(HJAPP.this, HJBoxManageActivity.class);
                        // The businessId from the push extras tells the box screen which business
                        // to show.
                        component.putExtra("businessId", msg.extra.get("businessId"));
                        break;
                    default:
                        break;
                }
                sendBroadcast(broadcast);
                // 未知类型没有对应的界面
                if (component != null) {
                    // The start comes from the Application context rather than an Activity, and
                    // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a
                    // non-Activity context.
                    component.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(component);
                }
            }
        };

        //使用自定义的NotificationHandler，来结合友盟统计处理消息通知
        pushAgent.setNotificationClickHandler(notificationClickHandler);
        // 使用Glide 加载图片
        GlideImageLoader loader = new GlideImageLoader();
        // The Glide loader and this theme are handed to the CoreConfig builder below; GalleryFinal
        // must be initialized here before any screen opens its picker.
        ThemeConfig accentTheme = ThemeConfig.a_3;
        // 初始化 GalleryFinal
        GalleryFinal.init(new CoreConfig.Builder(this, loader, accentTheme)
                .setPauseOnScrollListener(new GlidePauseOnScrollListener(false, true))
                .setFunctionConfig(new FunctionConfig.Builder().build()).build());
    }

}
