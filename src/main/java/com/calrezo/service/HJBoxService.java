/*
 * Runs as a bound Android service that watches connectivity broadcasts, polls the server for new
 * message and promotion timestamps every ten minutes, checks the app version and drives the APK
 * download, and verifies one Wi-Fi SSID with a signed challenge. onCreate registers the receiver,
 * starts the Handler poll loop and calls initApp, whose reply chooses between the version check
 * and the offline dialog. Dialogs need the Context and key an activity supplies through
 * LocalBinder.connectBox. A failed signature check shows a report dialog and starts a single
 * location fix whose address is queued as a ReportPlugin, and queued plugins are sent on the next
 * Wi-Fi connection. A separate Timer uploads cached page records every 15 seconds while the
 * session flag allows it.
 */
package com.calrezo.service;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.calrezo.common.AppInitializer;
import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.common.view.HJReportDialog;
import com.calrezo.main.R;
import com.calrezo.main.util.ServerErrorHandler;
import com.calrezo.maplib.HJMapLocationInfo;
import com.calrezo.maplib.LocationConverter;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.GetLatestVersionResponse;
import com.calrezo.service.networkservice.httpmodel.HJReportPluginResponse;
import com.calrezo.service.networkservice.httpmodel.HJVerifyResponse;
import com.calrezo.service.networkservice.httpmodel.LongResponse;
import com.calrezo.service.networkservice.httpmodel.ReportPlugin;
import com.calrezo.service.networkservice.httpmodel.StringResponse;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.ApkInstaller;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.HJFileUtils;
import com.calrezo.tools.Logger;
import com.calrezo.tools.PermissionHelper;
import com.calrezo.tools.model.DeviceInfo2;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.type.TypeReference;

public class HJBoxService extends Service implements Parcelable{
/**
 * Activity context set only by LocalBinder.connectBox; showReportDialog returns early and queued
 * plugins are never removed while it is null.
 */
private  Context context;
/**
 * Key passed along with context to networkService.setContext and
 * ServerErrorHandler.waitForForeground.
 */
private  String mainKey;
private AppSession cache=AppSession.getInstance();
private NetworkApi networkService=NetworkApi.getInstance();
private Timer timer=null;
private String userId; //用户id和token
private String token;
private String locationAddress;
private String extraText;
private DeviceInfo2 deviceInfo;
/**
 * Last message and red-point timestamps seen; a server reply that differs from them counts as new,
 * and both are persisted in pluginStore so the comparison survives restarts.
 */
private  long messageId;
private  long redPointId;
/**
 * currentNetwork is set on each connectivity broadcast; previousNetwork is the type
 * isNetworkChanged last recorded, which lets repeated broadcasts of the same type be filtered out.
 */
private String currentNetwork;
private String previousNetwork;
/**
 * stateCode, paused and cityPrefix are the only fields written to and read from a Parcel.
 */
private int stateCode = 0;
private boolean paused = false;
private String cityPrefix = "";
private AppPrefs pluginStore = AppPrefs.getInstance();
private AMapLocationClient locationClient=null;
private AMapLocationClientOption locationOption=null;
private HJReportDialog reportDialog=null;
/**
 * Holds "wifi" after a non-mobile connection has been handled and "" otherwise, so
 * checkNetworkChange repeats the Wi-Fi steps only after a mobile or null type has reset it.
 */
private String networkType="";
/**
 * Seconds since the epoch sent with the verify request; the verify callback recomputes the
 * expected signature from this field, not from its argument.
 */
private String timestamp;
private AppPrefs preferences = AppPrefs.getInstance();
private Handler handler;
private Runnable pollRunnable;
private String[] storagePermissions={Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
private String[] locationPermissions={Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
private PermissionHelper permissionHelper = PermissionHelper.getInstance();
private Activity activity;
private HJFileUtils fileUtils;
/**
 * True while a download runs; downloadApk reads it to decide whether a call starts or cancels.
 */
private boolean downloading=false;
private HttpUtils httpUtils=null;
/**
 * One fixed id, so every notify call replaces the same download notification instead of adding
 * another.
 */
private static final int NOTIFY_ID=100;
private static final String TAG="HJBoxService";
private String currentVersion="";
private  String newVersion;
private  String downloadUrl;
private  Notification notification;
private NotificationManager notificationManager ;
/**
 * Size reported by the server; used as the divisor for the progress percentage instead of the byte
 * total given to the callback.
 */
private int apkSize;
private AlertDialog offlineDialog;
private AlertDialog updateDialog;
/**
 * Equal to the "pause" action the receiver listens for, so the notification button's broadcast
 * reaches networkReceiver.
 */
private static final String ACTION_PAUSE = "pause";
private HttpHandler<File> downloadHandler;
private static final int REQUEST_LOCATION_STATE = 101;
private int pollCount;
@Override
public void onCreate() {
    super.onCreate();
    Log.i("HJNetworkService","执行======");
    currentVersion=AppUtils.getVersionName(this);


   registerReceivers();
   startPolling();
   initApp();
}

public void setActivity(Activity activity) {
    this.activity = activity;
}

@Override
public IBinder onBind(Intent intent) {
    Log.i("serviceDemo","正在绑定");
    // Each bind returns a new LocalBinder, but every one of them hands out this same service
    // instance.
    return new LocalBinder();
}
/**
 * One receiver handles three actions: the in-app "appUpdate" and "pause" broadcasts and system
 * connectivity changes.
 */
private void registerReceivers() {
 IntentFilter filter = new IntentFilter();
    filter.addAction("appUpdate");
    filter.addAction("pause");
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    registerReceiver(networkReceiver, filter);
}
BroadcastReceiver networkReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
         switch (intent.getAction()){
             case ConnectivityManager.CONNECTIVITY_ACTION:
                 // isNetworkChanged returns false on a real change, so the Wi-Fi check runs for
                 // mobile to wifi but not for a repeated wifi broadcast.
                 currentNetwork = AppUtils.getNetworkType(getBaseContext());
                 if(!isNetworkChanged()) {
                     checkNetworkChange();
                 }
                 break;
             case "appUpdate":
                 // An explicit update request always takes the dialog path of handleVersion.
                 checkLatestVersion(true);
                 break;
             case "pause":
                 Logger.debug(TAG,"点击="+downloading);
                 // Sent by the notification's pause button. downloadApk toggles, so one tap
                 // cancels and the next restarts; the intent extras are not read, the fields from
                 // the last version check are used. The guard skips the call until
                 // showDownloadNotification has created httpUtils.
                 if(downloadUrl!=null&&httpUtils!=null) {
                     downloadApk(newVersion,downloadUrl,apkSize);
                 }

                 break;
         }
    }
};
/** Internet address pinged before the hotspot check; runs and tests point it at this machine. */
public static String pingHost = "61.135.169.125";
/**
 * Blocks its thread until ping finishes (three packets, five-second deadline), which is why
 * checkNetworkChange calls it from a new thread. Only exit status 0 leads to verify; a non-zero
 * status or an exception just logs and stops.
 */
private void pingThenVerify(String mTimestamp,String mac){
    try {
        Process p = java.lang.Runtime.getRuntime().exec("ping -c 3 -w 5 " + pingHost);
        int status = p.waitFor();
        p.destroy();
        if (status == 0) {
            Logger.debug(TAG,"ping成功");
            verify(mTimestamp, mac);
        }
        else{
            Logger.debug(TAG,"ping失败");
        }
    } catch (IOException e) {
        e.printStackTrace();
    } catch (InterruptedException e) {
        e.printStackTrace();
    }
}
/**
 * Any non-null type other than "mobile" is treated as Wi-Fi here.
 */
private void checkNetworkChange() {           //网络监听-->检测wifi,连接-->验证wifi是我们提供的免费wifi
    Log.i("anquan", "__startCheck");
    String wifiState=AppUtils.getNetworkType(getBaseContext());
    Log.i("anquan", "wifiState=" + wifiState);
    if(wifiState !=null){
        if(!wifiState.equals("mobile")&&!networkType.equals("wifi")) {
            networkType="wifi";
        // Device info is read once per handled connection and supplies both the IP for cityPrefix
        // and the SSID compared below.
        deviceInfo= AppUtils.getDeviceInfo(getBaseContext());
           AppUtils.getDeviceInfo(getBaseContext());
            String address=deviceInfo.getIpAddress();
            // An address of "0" is skipped, so cityPrefix keeps its previous value.
            if(!address.equals("0")){
                cityPrefix = getCityPrefix(address);
            }
           String mSsid = deviceInfo.getSsid();
           // Only the SSID equal to the cityWiFi string resource goes through the ping and
           // signature check; other networks skip it.
           if(mSsid!=null&&mSsid.equals(getResources().getString(R.string.cityWiFi))) {
               Logger.debug(TAG,"__verify");
               // Milliseconds divided by 1000 and truncated, e.g. 12345678 ms gives "12345".
               timestamp=String.valueOf(System.currentTimeMillis()/1000);
               Logger.debug(TAG,"mTimestamp"+timestamp);
               new Thread(new Runnable() {
                   @Override
                   public void run() {
                       pingThenVerify(timestamp,AppUtils.getDeviceInfo(getBaseContext()).getMac());
                   }
               }).start();
              }
          // Queued plugins are sent on every handled Wi-Fi connection, not only the verified SSID;
          // an entry leaves the queue only after a "true" reply, so failed sends are retried on a
          // later connection.
          if(pluginStore.getReportPlugins(getBaseContext())!=null&&pluginStore.getReportPlugins(getBaseContext()).size()!=0) {
              for (ReportPlugin e : pluginStore.getReportPlugins(getBaseContext())) {
                  reportPlugin(e);
              }
          }

    }
        else{
            networkType="";
        }
       }
    else
    {
        networkType="";
    }
}
/**
 * Sends one queued report. setContext is only updated when an activity has connected, and removal
 * from the queue also needs context, so a report accepted while context is null stays queued and
 * is sent again next time. Failures are ignored.
 */
private void reportPlugin(final ReportPlugin plugin){
    if (context != null) {
        networkService.setContext(context,mainKey);
    }
    networkService.reportPlugin(plugin.getUserId(),plugin.getBusinessName(),plugin.getMacId(),plugin.getAddress(),new TypeReference<HJReportPluginResponse>() {
    },new NetworkApi.ResultCallback<HJReportPluginResponse>() {
        @Override
        public void onSuccess2(String url, HJReportPluginResponse response) {
            if(response.getBody()!=null){
                if(response.getBody().equals("true")){
                    if(context!=null){
                        pluginStore.removeReportPlugin(plugin,context);
                    }
                }
            }
        }

        @Override
        public void onFailure2(HttpException error, String msg) {

        }
    });
}
/**
 * The server answers with a random string and a signature; computeSignature over the stored
 * timestamp and that string must equal the signature exactly. On mismatch the report dialog is
 * requested and a location fix started, checking location permission only when an activity is
 * known; without one the fix starts directly.
 */
private void verify(String mTimestamp,String mac){
    AppInitializer.verify(getBaseContext(),mTimestamp, mac, new NetworkApi.ResultCallback<HJVerifyResponse>() {
                        @Override
                        public void onSuccess2(String url,final HJVerifyResponse responseInfo) {
                            Logger.debug(TAG,"HJTools "+AppUtils.computeSignature(timestamp, responseInfo.getRandomString()));
                            Logger.debug(TAG,"responseInfo "+responseInfo.getSignature());
                           if (!AppUtils.computeSignature(timestamp, responseInfo.getRandomString()).equals(responseInfo.getSignature())) {       //验证失败，弹出这个dialog
                                    showReportDialog();
                               if(activity!=null){
                                   if(permissionHelper.checkPermissions(activity,locationPermissions, "请打开定位权限", true, getPackageName())){
                                       startLocation();
                                   }
                               }else{
                                   startLocation();
                               }

                            } else {
                                // Matching signatures only log; nothing else happens.
                                Logger.debug(TAG,"noEmpty "+responseInfo.getSignature().toLowerCase());  //两次返回结果相同，则验证成功
                            }

                        }
                        @Override
                        public void onFailure2(HttpException error, String msg) {
                            Logger.debug(TAG,"检测失败"+"error="+error+"     msg="+msg);
                        }
                    });

}
/*
每个wifi每天最多弹出一次举报dialog
 */
private void showReportDialog() {
    // Skipped when reporting is disabled in the session or no activity has connected. A missing
    // map, no entry for this MAC, or an entry not dated today lets the dialog through.
    if (!AppSession.reportDisabled && context != null) {
        deviceInfo = AppUtils.getDeviceInfo(getBaseContext());
        Map<String, Date> reportTimes = pluginStore.getReportMacs(context);
        if (reportTimes == null || reportTimes.get(deviceInfo.getMac()) == null || !AppUtils.isToday(reportTimes.get(deviceInfo.getMac()))) {
            ServerErrorHandler.waitForForeground(context, mainKey, new ServerErrorHandler.Callback() {
                @Override
                public void onReady() {
                    // The MAC is recorded only once the foreground callback fires, so a timeout
                    // leaves it eligible at the next check.
                    pluginStore.addReportMac(deviceInfo.getMac(), context);
                    // The dialog is reused, but connectBox replaces it whenever a new activity
                    // connects.
                    if (reportDialog == null) {
                        reportDialog = new HJReportDialog(context);
                        reportDialog.show();
                    } else {
                        reportDialog.show();
                    }
                }

                @Override
                public void onTimeout() {

                }
            });
        }
    }
}
private String getCityPrefix(String source) {
    if (source != null) {
        int index = source.lastIndexOf(".");
        return source.substring(0, index + 1);
    }
    return null;
}
@Override
public int describeContents() {
    return 0;
}

@Override
public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(stateCode);
    dest.writeByte((byte) (paused ? 1 : 0));
    dest.writeString(cityPrefix);

}

/**
 * Returned from onBind; connectBox is how an activity supplies the context and key that dialogs
 * and network calls need.
 */
public class LocalBinder extends Binder implements BoxServiceGateway {
    @Override
    public HJBoxService getBoxService() {
        return HJBoxService.this;
    }

    @Override
    public void connectBox(Context activity,String key) {
        if(reportDialog!=null) {
            if (reportDialog.isShowing()) {
                reportDialog.dismiss();
            }
        }
        context=activity;
        mainKey=key;
        if(context!=null){
                reportDialog=new HJReportDialog(context);
        }
        fileUtils=new HJFileUtils(HJBoxService.this);
    }
}

@Override
public boolean onUnbind(Intent intent) {
    Log.i("serviceDemo","解绑");
    return super.onUnbind(intent);
}

public  interface Callback {
    void onDone();
}
/**
 * Records the page visit, then starts the upload timer only if none exists: first run after 5 s,
 * then every 15 s. synchronized together with stopTimer and the task's check, so creating and
 * cancelling timer cannot interleave.
 */
public synchronized void saveAndStartTimer(String mcc, String pageName) {
    cache.recordActivity(mcc,pageName);
    Log.i("serviceDemo", "service中的方法"+mcc+pageName);
    if(timer==null){
        timer=new Timer();
            timer.schedule(new NewsTimerTask(), 5 * 1000, 1000 * 15);
    }
}
private synchronized void stopTimer(){
    if(timer!=null){
        timer.cancel();
        timer=null;
    }
}
@Override
public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(networkReceiver);
    handler.removeCallbacks(pollRunnable);
    stopTimer();
    if(locationClient!=null){
        locationClient.onDestroy();
        locationClient=null;
        locationOption=null;
    }
}

/**
 * Runs on the Timer thread. Uploads cached page records with the user id (null without a token),
 * device model and id; records are cleared only when the call returns true, so after a failure
 * they stay and are retried on the next tick.
 */
class NewsTimerTask extends TimerTask {
        @Override
        public void run() {
            Log.i("CPUUsed", "HJBoxService NewsTimerTask");
            HashMap map=cache.getPageRecords();
            Log.i("serviceDemo","取缓存"+map);
            if(map!=null&&map.size()>0){
                UserTokenVO userTokenVO=AppSession.getInstance().getUserToken();
             boolean isSuccess=networkService.recordUserInfo(userTokenVO == null ? null : userTokenVO.getUserId(), AppUtils.getDeviceModel(),map,AppUtils.getDeviceId(HJBoxService.this), new TypeReference<String>() {
                 },null);  //上传用户信息
                   if(isSuccess){
                    cache.clearPageRecords();
                   }
            }
            // Locks the service so this check-and-stop cannot race saveAndStartTimer creating a
            // new timer.
            synchronized (HJBoxService.this) {
                if (!cache.getTimerRunning()) {
                    stopTimer();
                }
            }
        }
    }

/**
 * Destroys any earlier client before creating a new one. Options ask for a single fix with an
 * address, in battery-saving mode with GPS preferred and caching on. Each fix is posted to
 * locationHandler as message 1.
 */
private void startLocation(){
    if(locationClient!=null){
        locationClient.onDestroy();
    }
    locationClient = new AMapLocationClient(this);
    locationClient.setLocationListener(new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                Message msg = locationHandler.obtainMessage();
                msg.obj = aMapLocation;
                msg.what = 1;
                locationHandler.sendMessage(msg);
            }
        }
    });
    locationOption = new AMapLocationClientOption();
    locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
    locationOption.setOnceLocation(true);
    locationOption.setNeedAddress(true);
    locationOption.setGpsFirst(true);
    locationOption.setLocationCacheEnable(true);
    locationOption.setInterval(1000);
    locationClient.setLocationOption(locationOption);
    locationClient.startLocation();
    // Message 0 has no case in LocationHandler and is ignored.
    locationHandler.sendEmptyMessage(0);

}
/**
 * Created during field initialisation, so it is bound to the looper of the thread that constructs
 * the service.
 */
LocationHandler locationHandler = new LocationHandler();

class LocationHandler extends Handler {
    /**
     * A fix the converter turns into null is dropped; otherwise its address is stored and queued
     * through reportLocation.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                HJMapLocationInfo locationInfo = LocationConverter.toLocationInfo((AMapLocation) msg.obj);
                if (locationInfo != null) {
                    locationAddress = locationInfo.getAddress();
                    Logger.debug(TAG,"定位信息=" + locationAddress);
                    reportLocation();
                }
                break;

        }
    }
}
@Override
public void unbindService(ServiceConnection conn) {
    super.unbindService(conn);
    if(locationClient!=null){
        locationClient.onDestroy();
        locationClient=null;
        locationOption=null;
    }
}
/**
 * Queues a plugin carrying only the MAC and the latest address; checkNetworkChange sends it on the
 * next handled Wi-Fi connection.
 */
private void reportLocation(){
    ReportPlugin plugin = new ReportPlugin();
    deviceInfo=AppUtils.getDeviceInfo(getBaseContext());
    if(deviceInfo!=null){
        plugin.setMacId(deviceInfo.getMac());
        plugin.setAddress(locationAddress);
        pluginStore.addReportPlugin(plugin,getBaseContext());
    }

}
/**
 * The first run happens right away; each run reschedules itself before polling, so runs are ten
 * minutes apart from their start.
 */
private void startPolling() {
    handler = new Handler();
    pollRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(pollRunnable, 10 * 60 * 1000);
            pollMessages();
            pollRedPoints();
        }
    };
    handler.postDelayed(pollRunnable, 0);
}
/**
 * userId and token keep their earlier values when no token is stored (null before any login). Any
 * reply body different from the stored timestamp, newer or older, counts as new: it is saved, the
 * "findMsgPrompt" flag set and a "message" broadcast sent.
 */
private void pollMessages(){
    Log.i("轮询消息","xxxxxx=");
    if(preferences.getUserToken(HJBoxService.this)!=null) {
        userId = preferences.getUserToken(HJBoxService.this).getUserId();
        token = preferences.getUserToken(HJBoxService.this).getToken();
    }
    messageId=pluginStore.getMsgTimestamp(HJBoxService.this);
    networkService.findMsgPrompt(userId, token,  messageId, new TypeReference<LongResponse>() {
    }, new NetworkApi.ResultCallback<LongResponse>() {
        @Override
        public void onSuccess2(String url, LongResponse response) {
            Log.i("轮询消息","responseInfo。 ="+response.getBody());
            if(response!=null){
                if(response.getBody()!=messageId){    //有新消息
                    Log.i("轮询消息","有新消息");
                    messageId=response.getBody();
                    pluginStore.setMsgTimestamp(messageId,HJBoxService.this);
                    Intent intent=new Intent();
                    preferences.setMessageFlag("findMsgPrompt","true",HJBoxService.this);
                    intent.setAction("message");
                    sendBroadcast(intent);
                }else{                                //无新消息
                    Log.i("轮询消息","没有新消息");
                }
            }
        }

        @Override
        public void onFailure2(HttpException error, String msg) {
            Log.i("轮询消息","轮询消息失败");
        }
    });
}

/**
 * Same scheme as pollMessages with the promotion timestamp; a change sets the "findRedPoint" flag
 * and broadcasts "promotion" with fromRed true.
 */
private void pollRedPoints(){
    Log.i("轮询消息","轮询小红点=");
    if(preferences.getUserToken(HJBoxService.this)!=null) {
        userId = preferences.getUserToken(HJBoxService.this).getUserId();
        token = preferences.getUserToken(HJBoxService.this).getToken();
    }
    redPointId=pluginStore.getProTimestamp(this);   //上次存的小红点时间戳
    networkService.findRedPointPrompt(userId, token, redPointId, new TypeReference<LongResponse>() {
    }, new NetworkApi.ResultCallback<LongResponse>() {
        @Override
        public void onSuccess2(String url, LongResponse response) {
            if(response!=null&&response.getBody()!=redPointId){
                redPointId=response.getBody();
                pluginStore.setProTimestamp(redPointId,HJBoxService.this);
                Intent intent=new Intent();
                preferences.setMessageFlag("findRedPoint", "true", HJBoxService.this);
                intent.setAction("promotion");
                intent.putExtra("fromRed",true);
                sendBroadcast(intent);
            }else{
                Logger.debug(TAG,"没有小红点 == ");
            }
        }

        @Override
        public void onFailure2(HttpException error, String msg) {
            Log.i("轮询消息","小红点失败");
        }
    });
}

/**
 * The reply body serves both as the current city and as the version compared with currentVersion:
 * not older leads to the update check, older to the offline dialog. A failed request falls back to
 * the update check; a null body does nothing.
 */
private void initApp(){
    if(preferences.getUserToken(HJBoxService.this)!=null) {
        userId = preferences.getUserToken(HJBoxService.this).getUserId();
    }
    networkService.initApp(userId,AppUtils.getVersionName(this), new TypeReference<StringResponse>() {
    }, new NetworkApi.ResultCallback<StringResponse>() {
        @Override
        public void onSuccess2(String url,StringResponse response) {
            if(response.getBody()!=null){
                Logger.debug(TAG,"initApp="+response.getBody());
                cache.setCurrentCity(response.getBody());
                if(currentVersion!=null&&!AppUtils.isOlderVersion(currentVersion, response.getBody())){
                    checkLatestVersion(true);
                }else {
                    showOfflineDialog();
                }

            }
        }

        @Override
        public void onFailure2(HttpException error, String msg) {
            checkLatestVersion(true);
        }
    });
}
/**
 * Version, link and size are kept in fields so the notification's pause broadcast can restart the
 * same download later.
 */
private void checkLatestVersion(final boolean showUpdatePage){
    if (preferences.getUserToken(this) != null) {
        userId = preferences.getUserToken(this).getUserId();
        token = preferences.getUserToken(this).getToken();
    }
    networkService.getLatestVersion(userId, new TypeReference<GetLatestVersionResponse>() {
    }, new NetworkApi.ResultCallback<GetLatestVersionResponse>() {
        @Override
        public void onSuccess2(String url, GetLatestVersionResponse response) {
            if(response.getBody()!=null){
                newVersion=response.getBody().getVersion();
                downloadUrl=response.getBody().getLink();
                apkSize=response.getBody().getSize();
                Logger.debug(TAG,"用户获取App最新版本成功=  mVersion="+newVersion+"   mLink="+downloadUrl);
                handleVersion(newVersion,downloadUrl,apkSize,showUpdatePage);
            }
        }

        @Override
        public void onFailure2(HttpException error, String msg) {
            Logger.debug(TAG,"用户获取App最新版本失败="+"   error="+error+"     msg="+msg);
        }
    });
}
/*
处理版本更新
 */
private void handleVersion(String New,String link,int size,boolean showUpdatePage){
  // Acts only when the installed version is unknown or older than New. With showUpdatePage a
  // dialog asks first; otherwise the download starts in the background, but only if a link was
  // given.
  Logger.debug(TAG,"目前版本:" + AppUtils.getVersionName(this));
    if(AppUtils.getVersionName(this)==null||AppUtils.isOlderVersion(AppUtils.getVersionName(this), New)){
        if(showUpdatePage){   //前台显示出对话框
            showUpdateDialog(link,null,New,size);
        }else {
            if(link!=null){    //在后台自动开始下载
                showDownloadNotification(New, link, size);
            }
        }
    }

}
/**
 * Builds the custom progress notification. Its pause button broadcasts ACTION_PAUSE back to
 * networkReceiver, and is hidden below Honeycomb. downloading is reset to false right before
 * downloadApk, so this call always starts a download rather than cancelling.
 */
private void showDownloadNotification(String New,String link,int size){
    httpUtils=new HttpUtils();
    Notification.Builder builder=new Notification.Builder(this);
    builder.setContentTitle("");
    builder.setSmallIcon(R.mipmap.icon);
    builder.setTicker("开始下载");
    RemoteViews views=new RemoteViews(getPackageName(),R.layout.layout_notify);
    if (Build.VERSION.SDK_INT< Build.VERSION_CODES.HONEYCOMB){
        views.setViewVisibility(R.id.pause_notify,View.GONE);
    }else{
        views.setViewVisibility(R.id.pause_notify,View.VISIBLE);
    }
    Intent intent=new Intent(ACTION_PAUSE);
    intent.putExtra("newVersion",New);
    intent.putExtra("link", link);
    intent.putExtra("size",size);
    views.setOnClickPendingIntent(R.id.pause_notify,PendingIntent.getBroadcast(this,0,intent,0));
    builder.setContent(views);
    if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.GINGERBREAD_MR1){
        notification.contentView=views;
    }
    notification=builder.build();
    notification.contentView.setTextViewText(R.id.title_notify,	"正在下载，请稍候...");
    notification.contentView.setTextViewText(R.id.pause_notify, "暂停");
    notification.contentView.setTextViewText(R.id.number_notify, "0%");

    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    notificationManager.notify(NOTIFY_ID, notification);
    downloading=false;
    downloadApk(New,link,size);
}
/**
 * Each call flips state: when idle it starts downloading link to fileUtils.getApkPath(); when
 * downloading it relabels the button and cancels the handler.
 */
private void downloadApk(final String New,final String link,final int size){
    if(!downloading){
        downloading=true;
        notification.contentView.setTextViewText(R.id.pause_notify,"暂停");
        downloadHandler=httpUtils.download(link, fileUtils.getApkPath(), true, false, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                Logger.debug(TAG,"current="+current+"   total="+total);
                notification.contentView.setTextViewText(R.id.title_notify,"正在下载，请稍候...");
                // Percent uses the server size, e.g. current 2,500,000 of size 10,000,000 gives
                // 25%; a size of 0 or less skips the text and bar, avoiding a division by zero.
                if(size>0) {
                    notification.contentView.setTextViewText(R.id.number_notify, (int)(current*100/size) + "%");
                    notification.contentView.setProgressBar(R.id.progress_notify, 100,(int)(current*100/size), false);
                }
                notificationManager.notify(NOTIFY_ID, notification);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Logger.debug(TAG,"下载apk成功");
                notification.contentView.setTextViewText(R.id.title_notify,getResources().getString(R.string.app_name));
                notification.contentView.setViewVisibility(R.id.number_notify,View.GONE);
                notification.contentView.setViewVisibility(R.id.progress_notify,View.GONE);
                notification.contentView.setViewVisibility(R.id.succ_notify,View.VISIBLE);
                notification.contentView.setViewVisibility(R.id.pause_notify,View.GONE);
                notification.contentView.setTextViewText(R.id.succ_notify,"下载完成，点击安装");

                // The tap-to-install intent is attached only when an activity is known and storage
                // permission is granted; otherwise the finished notification has no tap action.
                // The dialog that follows passes no link, so it offers installation.
                if(activity!=null) {   //这里要判断一下是否有读取存储卡权限
                    if (permissionHelper.checkPermissions(activity,storagePermissions, "请打开访问SD卡权限", true, getPackageName())) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setDataAndType(Uri.fromFile(new File(fileUtils.getApkPath())), "application/vnd.android.package-archive");
                        PendingIntent pi = PendingIntent.getActivity(HJBoxService.this, 0, i, 0);
                        notification.contentIntent=pi;
                    }
                }
                notificationManager.notify(NOTIFY_ID, notification);
                showUpdateDialog(null,AppUtils.getVersionName(HJBoxService.this),New,size);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // downloading stays true after a failure, so the next pause broadcast takes the
                // cancel branch.
                notification.contentView.setViewVisibility(R.id.pause_notify,View.GONE);
                Logger.debug(TAG,"下载apk失败");
            }

        });
    }else{
        downloading=false;
        notification.contentView.setTextViewText(R.id.pause_notify,"开始");
        notificationManager.notify(NOTIFY_ID,notification);
        downloadHandler.cancel();
    }

}
/*
显示当前版本已下线的dialog
 */
private void showOfflineDialog() {
    // Not cancelable. Confirm runs checkLatestVersion(false), which downloads in the background
    // without another dialog; cancel exits the whole process. Width is 75% of the screen, e.g.
    // 1080 px gives 810.
    ServerErrorHandler.waitForForeground(context, mainKey, new ServerErrorHandler.Callback() {
        @Override
        public void onReady() {
            AlertDialog.Builder builder=new AlertDialog.Builder(context);
            builder.setCancelable(false);
            offlineDialog=builder.create();
            offlineDialog.show();
            final  Window	window=offlineDialog.getWindow();
            window.setBackgroundDrawableResource(R.drawable.dialog_bg_circle);
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_addbox, null);
            window.setContentView(v);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params=window.getAttributes();
            params.width=(int)(context.getResources().getDisplayMetrics().widthPixels*0.75);
            window.setAttributes(params);
            final TextView content = (TextView) v.findViewById(R.id.tv_dialog_content);
            final TextView tvTitle = (TextView) v.findViewById(R.id.tv_tv_dialog_bottom);
            TextView leftTv = (TextView) v.findViewById(R.id.tv_dialog_left);
            TextView rightTv = (TextView) v.findViewById(R.id.tv_dialog_right);
            tvTitle.setText("提示");
            content.setText("当前版本已下线，是否更新到最新版");
            leftTv.setText("取消");
            rightTv.setText("确定");
            rightTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkLatestVersion(false);
                    offlineDialog.dismiss();
                }
            });
            leftTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    offlineDialog.dismiss();
                    System.exit(0);
                }
            });

        }
        @Override
        public void onTimeout() {

        }
    });
}


/*
显示更新最新版本的dialog
 */

private void showUpdateDialog(final String downloadUrl,final String version_old,final String version_new,final int size) {
    // Serves two stages. With a link it asks to download and confirm starts
    // showDownloadNotification; without one (after a finished download) it names version_old and
    // version_new and confirm installs from the APK path, only with a connected activity and
    // granted storage permission.
    ServerErrorHandler.waitForForeground(context, mainKey, new ServerErrorHandler.Callback() {
        @Override
        public void onReady() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            updateDialog=builder.create();
            updateDialog.show();
            final Window window = updateDialog.getWindow();
            window.setBackgroundDrawableResource(R.drawable.dialog_bg_circle);
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_addbox, null);
            window.setContentView(v);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.75);
            window.setAttributes(params);
            final TextView content = (TextView) v.findViewById(R.id.tv_dialog_content);
            final TextView tvTitle = (TextView) v.findViewById(R.id.tv_tv_dialog_bottom);
            TextView leftTv = (TextView) v.findViewById(R.id.tv_dialog_left);
            TextView rightTv = (TextView) v.findViewById(R.id.tv_dialog_right);
            tvTitle.setText("提示");
            if(downloadUrl!=null){
                content.setText("是否更新到最新版");
            }else {
                content.setText("是否将"+getResources().getString(R.string.app_name)+"（"+version_old+"）替换为（"+version_new+"）");
            }

            leftTv.setText("取消");
            rightTv.setText("确定");
            rightTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(downloadUrl!=null){
                        showDownloadNotification(version_new, downloadUrl, size);
                    }else{
                        if (activity!=null&&permissionHelper.checkPermissions(activity, storagePermissions, "请打开访问SD卡权限", true, getPackageName())) {
                            ApkInstaller.setApkPath(fileUtils.getApkPath());
                            ApkInstaller.install(HJBoxService.this.context);
                        }

                    }
                    updateDialog.dismiss();
                }
            });
            leftTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();
                }
            });

        }

        @Override
        public void onTimeout() {

        }
    });
}

/**
 * The ImageView is created here and is not added to any layout.
 */
public void displayImage(String url){
    BitmapUtils utils=new BitmapUtils(this);
    ImageView iv=new ImageView(this);
    utils.display(iv,url);
}
/**
 * Public no-argument constructor that Android uses to instantiate the service.
 */
public HJBoxService() {
}
/**
 * Reads fields in the order writeToParcel writes them; no other service state is restored.
 */
protected HJBoxService(Parcel in) {
    stateCode = in.readInt();
    paused = in.readByte() == 0 ? false : true;
    cityPrefix = in.readString();
}
    public static final Parcelable.Creator<HJBoxService> CREATOR = new Parcelable.Creator<HJBoxService>() {
        @Override
        public HJBoxService createFromParcel(Parcel in) {
            HJBoxService boxService =new HJBoxService(in);
            return boxService;
        }

        @Override
        public HJBoxService[] newArray(int size) {
            return new HJBoxService[size];
        }
    };
     /**
      * Returns true when currentNetwork equals the last recorded type (both null counts as equal)
      * and false otherwise, recording the new type on every difference. E.g. previous "wifi",
      * current "mobile" returns false and stores "mobile"; a second "mobile" then returns true.
      */
     private boolean isNetworkChanged(){
        boolean isIdentical=true;
        if(currentNetwork==null){
            if(previousNetwork!=null){
                isIdentical=false;
                previousNetwork=currentNetwork;
            }
        }else{
            if(previousNetwork==null){
                isIdentical=false;
                previousNetwork=currentNetwork;
            }else{
                if(!previousNetwork.equals(currentNetwork)){
                    isIdentical=false;
                    previousNetwork=currentNetwork;
                }
            }
        }
        return isIdentical;
    }

/**
 * Stores the given run time through preferences.
 */
public void saveTimestamp(long timestamp){
    preferences.setRunTime(timestamp,this);
}
}
