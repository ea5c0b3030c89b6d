/*
 * The base-class hooks set up the views, click listeners and title. A single AMap location fix
 * fills the address box through LocationHandler: message 1 carries the fix, and message 2 reports
 * failure when the permission check fails. On submit, the address is checked, the text fields are
 * read, the stored ReportPlugin with the device's mac is updated, and networkApi.reportPlugin is
 * called. A body of "true" removes that plugin, shows a thank-you toast and closes the screen. The
 * locating flag is shared by click handling and the handler and gates both submitting and
 * re-locating.
 */
package com.calrezo.main.activity;

import android.Manifest;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.maplib.HJMapLocationInfo;
import com.calrezo.maplib.LocationConverter;
import com.calrezo.module.information.utils.ToastManager;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.NetworkApi.ResultCallback;
import com.calrezo.service.networkservice.httpmodel.HJReportPluginResponse;
import com.calrezo.service.networkservice.httpmodel.ReportPlugin;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.Logger;
import com.calrezo.tools.PermissionHelper;
import com.calrezo.tools.model.DeviceInfo2;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * Report form. The user enters text, and the address is either filled by a single AMap location
 * fix or typed by hand. The report is sent with the device's getMac value.
 */
public class HJReportEditActivity extends HJModulBaseActivity{
    private static final String TAG = "HJReportEditActivity";
    private static final int REQUEST_CODE = 100; // 请求码
    private ImageView backButton;
    private EditText reportEdit;
    private ImageView nextButton;
    private Button submitButton;
    private TextView titleText;
    private EditText locationEdit;
    private String reportContent;
    private String locationText;
    private String userId = null;
    private ReportPlugin reportPlugin;
    /**
     * Fetched on the first submit and reused for later submits.
     */
    private DeviceInfo2 deviceInfo;
    private String pendingReport;
    private String pendingLocation;
    private ToastManager informationHelper = ToastManager.getInstance();
    AppSession appStateManager = AppSession.getInstance();
    private AppPrefs settingsManager = AppPrefs.getInstance();

    /**
     * True from startLocation until LocationHandler gets message 1 or 2; while it is true, submit
     * shows a wait toast and the next button does nothing.
     */
    private boolean locating = false;
    private TextView locationLabel;
    private AMapLocationClient mLocationClient;

    private PermissionHelper permissionHelper = PermissionHelper.getInstance();
    //定位
    private String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_report_edit);
        submitButton = (Button) findViewById(R.id.btn_report);
        backButton = (ImageView) findViewById(R.id.include_img_back);
        titleText = (TextView) findViewById(R.id.include_tx_title);
        reportEdit = (EditText) findViewById(R.id.report_edit);
        nextButton = (ImageView) findViewById(R.id.next);
        locationLabel = (TextView) findViewById(R.id.location_txt);
        locationEdit = (EditText) findViewById(R.id.location_edit);
        // Starts locating as soon as the views exist, so the address can be filled before the user
        // finishes typing.
        startLocation();
    }

    // 定位中显示提示文字，否则显示地址输入框
    private void setTranslucentStatusBar(boolean on) {
        // Visibility follows the locating field: the label shows while locating, and the editable
        // address box shows otherwise.
        if (locating) {
            locationEdit.setVisibility(View.GONE);
            locationLabel.setVisibility(View.VISIBLE);
        } else {
            locationEdit.setVisibility(View.VISIBLE);
            locationLabel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

    }

    @Override
    protected void loadData() {
        titleText.setText("举报");
    }

    @Override
    protected void handleClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                // Re-locating is allowed only when no fix is pending.
                if (!locating)
                    startLocation();
                break;
            case R.id.btn_report:
                if (locating) {
                    ToastUtil.showErrorToast(this, "正在定位，请稍候...");
                } else {
                    // The failure text written by LocationHandler counts as no address. Example:
                    // after a failed fix the box holds that text, so submit asks the user to enter
                    // a location instead of sending it.
                    if (locationEdit.getText().toString() ==null ||
                            locationEdit.getText().toString().equals("") || locationEdit.getText().toString().equals("定位失败，请检查定位权限和网络后重试！")) {
                        ToastUtil.showErrorToast(this, "请输入地理位置");
                    } else {
                        collectInputs();
                    }
                }
                break;
            case R.id.include_img_back:
                finish();
                break;
        }
    }


    private void collectInputs() {
        // Both values are read at submit time, so an address the user typed over the located one
        // is what gets sent.
        reportContent = reportEdit.getText().toString();
        locationText = locationEdit.getText().toString();
        submitReport();
    }

    private void startLocation() {
        // If the permission check fails, no client is created and message 2 puts the failure text
        // in the address box.
        if(permissionHelper.checkPermissions(this,locationPermissions,"请打开定位权限",true,getPackageName())){

            locating = true;
            setTranslucentStatusBar(true); // 显示状态
            //声明AMapLocationClient类对象
            if (mLocationClient != null) {
                mLocationClient.onDestroy();
            }
            mLocationClient = new AMapLocationClient(this);
            //声明定位回调监听器
            AMapLocationListener mLocationListener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation amapLocation) {
                    if (amapLocation != null) {
                            int locationType = amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                            double latitude = amapLocation.getLatitude();//获取纬度
                            double longitude = amapLocation.getLongitude();//获取经度
                            float accracy = amapLocation.getAccuracy();//获取精度信息
                            Log.i("AMapLocation", "getLocationType " + String.valueOf(locationType));
                            Log.i("AMapLocation", "getLatitude " + String.valueOf(latitude));
                            Log.i("AMapLocation", "getLongitude " + String.valueOf(longitude));
                            Log.i("AMapLocation", "getAccuracy " + String.valueOf(accracy));
                            Log.i("AMapLocation", "getErrorCode " + String.valueOf(amapLocation.getErrorCode()));
                            Log.i("AMapLocation", "getErrorInfo " + String.valueOf(amapLocation.getErrorInfo()));

                            // The callback only forwards the result as message 1; all field and
                            // view updates happen in LocationHandler on the main thread.
                            Message msg = locationHandler.obtainMessage();
                            msg.obj = amapLocation;
                            msg.what = 1;
                            locationHandler.sendMessage(msg);
                    }
                }
            };
            mLocationClient.setLocationListener(mLocationListener);

            //声明AMapLocationClientOption对象
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            //设置单次定位为true
            mLocationOption.setOnceLocation(true);
            //设置返回地址信息
            mLocationOption.setNeedAddress(true);
            // Together with once-location and address lookup above, this asks for a single fix
            // that includes a street address.
            mLocationOption.setGpsFirst(true);
            mLocationOption.setLocationCacheEnable(true);
            //设置发送定位请求的时间间隔
            mLocationOption.setInterval(1000);
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();//启动定位
            locationHandler.sendEmptyMessage(0);
        }else{
            locationHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Created as a field of the activity, so it is bound to the main looper and may touch the
     * views directly.
     */
    class LocationHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    locating = false;
                    AMapLocation location=(AMapLocation)msg.obj;
                    // A null converter result is treated like a denied permission and shows the
                    // failure text, which submit then rejects.
                    HJMapLocationInfo mapLocationInfo = LocationConverter.toLocationInfo(location);
                    if(mapLocationInfo!=null){
                        locationText = mapLocationInfo.getAddress();
                        Logger.log(TAG, "定位信息=" + locationText);
                        setTranslucentStatusBar(false);
                        locationEdit.setText(locationText);
                    }else {
                        setTranslucentStatusBar(false);
                        locationEdit.setText("定位失败，请检查定位权限和网络后重试！");
                    }
                    break;
                case 2:
                    locating = false;
                    setTranslucentStatusBar(false);
                    locationEdit.setText("定位失败，请检查定位权限和网络后重试！");
                    break;
            }
        }
    }

    LocationHandler locationHandler=new LocationHandler();

    private void submitReport() {
        // Without a token, userId stays null and the report and stored plugin are sent or saved
        // with a null user.
        if (appStateManager.getUserToken() != null) {
            userId = appStateManager.getUserToken().getUserId();
        }
        if (deviceInfo == null) {
            deviceInfo = AppUtils.getDeviceInfo(this);
        }
        // If AppUtils.getDeviceInfo returns null, nothing is sent and no message is shown.
        if (deviceInfo != null) {
            // Runs before the request so reportPlugin already points at the matching stored entry
            // when onSuccess2 removes it; the report text is passed in as the plugin's
            // businessName.
            bindUserToPlugin(userId, reportContent, deviceInfo.getMac());

            networkApi.reportPlugin(userId, reportContent, deviceInfo.getMac(), locationText, new TypeReference<HJReportPluginResponse>() {}
                    , new ResultCallback<HJReportPluginResponse>() {
                        @Override
                        public void onSuccess2(String tag, HJReportPluginResponse response) {
                            // Only a body equal to the string "true" counts as accepted; any other
                            // body leaves the screen open with no message.
                            if (response.getBody() != null && response.getBody().equals("true")) {
                                // remove the local report plugin
                                settingsManager.removeReportPlugin(reportPlugin,HJReportEditActivity.this);
                                informationHelper.show(HJReportEditActivity.this, R.mipmap.img_right,
                                        "举报已提交！", "感谢您的支持！我们会尽快处理！", R.layout.layout_report_toast);
                                finish();
                            }
                        }

                        @Override
                        public void onFailure2(HttpException exception, String error) {
                            // Only connection failures show a toast; other HTTP errors are silent.
                            if (NetworkApi.isConnectionFailure(exception)) {
                                ToastUtil.showErrorToast(HJReportEditActivity.this, getResources().getString(R.string.network_failed));
                            }
                        }
                    });
        }
    }

    private void bindUserToPlugin(String userId, String businessName, String macId) {
        // The first stored plugin whose macId equals the device mac is updated. The whole list is
        // saved back even when no entry matched, and a null or empty list is left unsaved.
        List<ReportPlugin> list = settingsManager.getReportPlugins(this);
        if (list != null && list.size() != 0) {
            for (ReportPlugin plugin : list) {
                if (plugin.getMacId().equals(macId)) {
                    plugin.setUserId(userId);
                    plugin.setBusinessName(businessName);
                    reportPlugin = plugin;
                    break;
                }
            }
            settingsManager.saveReportPlugins(list,this);
        }
    }

    /**
     * Sets the shared static flag; onDestroy clears it again.
     */
    protected void markInitialized() {
        AppSession.initialized = true;
    }

    @Override
    protected void onDestroy() {
        AppSession.initialized = false;
        // Stops and destroys the location client and drops the reference, so a late fix cannot
        // reach this closed screen through the listener.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        super.onDestroy();
    }
}
