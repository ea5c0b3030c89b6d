/*
 * Lets the user pick a merchant address on a map and return it to the caller. loadData gets the
 * map, registers this activity as the location source and camera listener, and starts the location
 * client. The first location callback shows the address text, drops a marker, centres the map at
 * zoom 16, and then stops the client whether the fix succeeded or not. After that, dragging the
 * map keeps the marker at the camera target. When a drag ends, a reverse geocode runs on a
 * background thread, builds the address text and an HJMapLocationInfo, and posts them to the main
 * thread, where only the newest request is applied. The commit button checks the address text
 * against the status strings and returns the chosen values through setResult.
 */
package com.calrezo.module.merchant.bussmanage.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.amap.api.services.geocoder.StreetNumber;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.maplib.HJMapLocationInfo;
import com.calrezo.main.util.ToastUtil;

import java.util.Arrays;
import java.util.List;

public class HJMapActivity extends HJModulBaseActivity implements AMapLocationListener, AMap.OnCameraChangeListener,
        LocationSource {
    private ImageView backButton;
    private TextView commitButton;
    private TextView addressText;
    private MapView mapView;
    private AMap aMap;
    private LatLng currentLatLng;
    private Marker locationMarker;
    /**
     * Holds the text of the last geocode result that was applied on the main thread.
     */
    private StringBuffer addressBuffer;
    private Intent intent;
    /**
     * Extras from the starting intent, if there are any. On commit the location keys are added to
     * them and the whole bundle is sent back, so the caller's own extras are returned as well.
     */
    private Bundle extras;
    private HJMapLocationInfo locationInfo;

    private AMapLocationClient locationClient = null;// 定位

    public AMapLocationClientOption locationOption = null;
    private OnLocationChangedListener locationChangedListener = null;

    /**
     * Holds [latitude, longitude]. It is overwritten by a successful fix and again at the start of
     * every reverseGeocode, so it follows the latest camera target even before that target's
     * address is known.
     */
    private double[] locationLatLng = new double[2];

    private Handler handler = new Handler();

    /**
     * Becomes true only when a geocode result is applied, and is reset at the start of each new
     * request. Commit is therefore blocked until a geocode has finished and while a newer one is
     * still pending.
     */
    private boolean addressResolved = false;

    /**
     * Counts reverse geocode requests on the main thread; only the latest request's result is applied.
     */
    private int geocodeRequest = 0;

    @Override
    protected void loadArguments(Bundle savedInstanceState) {
        super.loadArguments(savedInstanceState);
        setContentView(R.layout.activity_map);
        backButton = (ImageView) findViewById(R.id.include_img_back);
        commitButton = (TextView) findViewById(R.id.include_tv_delma_commit);
        commitButton.setText("确定");

        TextView mTitle = (TextView) findViewById(R.id.include_tx_title);
        mTitle.setText("商家地址定位");

        mapView = (MapView) findViewById(R.id.map);
        // Initialize map view
        mapView.onCreate(savedInstanceState);

        addressText = (TextView) findViewById(R.id.location);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        intent = getIntent();
        if (intent != null) {
            extras = intent.getExtras();
        }
        // The null guard keeps a repeated loadData from registering the UI settings and listeners
        // a second time.
        if (aMap == null) {
            aMap = mapView.getMap();
            //隐藏地图默认的放大缩小按钮
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.setLocationSource(this);// 设置定位监听
            aMap.setOnCameraChangeListener(this);
        }
        // Starts the location client directly; the client is not waiting for activate to be
        // called.
        startLocation();
    }

    @Override
    protected void handleClick(View view) {
        switch (view.getId()) {
            case R.id.include_img_back://返回按钮
                finish();
                break;

            case R.id.include_tv_delma_commit:
                String address = addressText.getText().toString();
                // These are the status texts this class writes into addressText.
                // getText().toString() does not return null, so the null tests never match.
                if ((address == null || address.equals("定位失败")) || address.equals("") || address.equals("正在为您定位...") || address.equals("定位地址解析失败")) {
                    // Because of operator precedence this reads as (not null && "定位失败") || empty,
                    // so an empty text also gets the failure toast. The text "正在为您定位..." matches
                    // neither inner check and falls through to the "please wait" toast.
                    if (address != null && address.equals("定位失败") || address.equals("")) {
                        ToastUtil.showToast(this, "定位失败，请重新尝试");
                        return;
                    }

                    if (address != null && address.equals("定位地址解析失败")) {
                        ToastUtil.showToast(this, "定位地址解析失败，请重新尝试");
                        return;
                    }
                    ToastUtil.showToast(this, "正在定位，请稍后再试");
                } else {
                    // A real address is still rejected until a geocode result has been applied.
                    // For example, the text taken from the first fix's desc does not allow a
                    // commit until the map has been moved and its geocode has arrived.
                    if (locationInfo == null || !addressResolved) {
                        ToastUtil.showToast(this, "正在解析定位信息，请稍后再试");
                        return;
                    }
                    if (extras == null) {
                        extras = new Bundle();
                    }
                    extras.putDoubleArray("locationLatlng", locationLatLng);
                    extras.putSerializable("locationInfo", locationInfo);
                    extras.putString("locationAddress", address);

                    // When the starting intent lacks these keys, the defaults showDetail=true,
                    // storeType=0 and isRegister=true are sent back.
                    extras.putBoolean("showDetail", getIntent().getBooleanExtra("showDetail", true));
                    extras.putInt("storeType", getIntent().getIntExtra("storeType", 0));
                    extras.putBoolean("isRegister", getIntent().getBooleanExtra("isRegister", true));

                    intent.putExtras(extras);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;

            default:
                break;
        }
    }


    /**
     * 初始化并开始定位
     */
    private void startLocation() {
        // The commit handler treats this placeholder as "still locating".
        addressText.setText("正在为您定位...");// 设置文本标签:正在定位
        // 初始化Location
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationListener(this);
        // 初始化定位参数
        locationOption = new AMapLocationClientOption();

        //设置是否优先返回GPS定位结果
        locationOption.setGpsFirst(true);
        //设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //设置是否返回地址信息
        locationOption.setNeedAddress(true);

        //设置是否只定位一次
        locationOption.setOnceLocation(false);


        //设置是否强制刷新WIFI
        locationOption.setWifiScan(true);

        //设置不允许模拟位置
        locationOption.setMockEnable(false);

        //设置定位间隔,单位毫秒
        locationOption.setInterval(2000);

        // 设置定位参数
        locationClient.setLocationOption(locationOption);


        locationClient.startLocation();
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        locationChangedListener = listener;
    }

    @Override
    public void deactivate() {
        // Clears the listener and tears down the client. After the first call the client is null,
        // so later calls, including the one from onDestroy, skip the teardown.
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Error code 0 marks a successful fix; any other code goes to the failure branch.
            if (amapLocation.getErrorCode() == 0) {
                locationLatLng[0] = amapLocation.getLatitude();
                locationLatLng[1] = amapLocation.getLongitude();
                Log.i("地图", "我的定位" + amapLocation.getLatitude() + "====" + amapLocation.getLongitude() + Arrays.toString(locationLatLng));
                currentLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // If the location has no extras, desc stays "" and addressText keeps "正在为您定位...",
                // and the marker gets an empty snippet.
                String desc = "";
                Bundle bundle = amapLocation.getExtras();
                if (bundle != null) {
                    desc = bundle.getString("desc");
                    if (desc != null && !desc.equals("")) {
                        addressText.setText(desc);
                    } else {
                        addressText.setText("定位地址解析失败");
                    }
                }
                // 绘制当前位置标记
                addLocationMarker(currentLatLng, desc);
                // 设置定位完成后视角缩放等级
                aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

                // 设置定位后当前地图展现中心
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));
                // Stops location after the first good fix. From then on the address changes only
                // through camera moves and reverse geocoding.
                deactivate();
            } else {
                Log.i("地图", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
                addressText.setText("定位失败");
                deactivate();
            }
        } else {
            addressText.setText("定位失败");
            deactivate();
        }
    }


    /**
     * 在指定位置 绘制marker
     */
    private void addLocationMarker(LatLng latLng, String desc) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title("[我的位置]");
        markerOptions.snippet(desc);
        markerOptions.icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.bussiness_location)));
        // Once locationMarker is set, the camera callbacks become active; camera changes before
        // the first fix are ignored.
        locationMarker = aMap.addMarker(markerOptions);
    }

    /**
     * 地图滑动时 让标记始终停留在地图中心
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (locationMarker != null) {
            LatLng latLng = cameraPosition.target;
            // Moves the marker to the camera target on every change, so it stays at the map centre
            // while the user drags.
            locationMarker.setPosition(latLng);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (locationMarker != null) {
            // 滑动结束
            LatLng latLng = cameraPosition.target;
            // The geocode runs once per finished movement, not for every frame of a drag.
            reverseGeocode(latLng);
        }
    }

    private void reverseGeocode(final LatLng latLng) {
        if (latLng != null) {
            addressResolved = false;
            // The id is captured here and compared when the result is posted. For example, if drag
            // 1 is still pending when drag 2 starts, geocodeRequest becomes 2 and result 1 is
            // dropped on arrival.
            final int request = ++geocodeRequest;
            locationLatLng[0] = latLng.latitude;
            locationLatLng[1] = latLng.longitude;
            // getFromLocation is a blocking network call, so it runs off the main thread; the
            // results are posted back through handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final GeocodeSearch geocodeSearch = new GeocodeSearch(HJMapActivity.this);
                    LatLonPoint ll = new LatLonPoint(latLng.latitude, latLng.longitude);
                    RegeocodeQuery query = new RegeocodeQuery(ll, 1000, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
                    RegeocodeAddress regeocode = null;
                    try {
                        // If this throws, regeocode stays null and nothing is posted. The address
                        // text keeps its old value and addressResolved stays false, so commit
                        // stays blocked until a later move succeeds.
                        regeocode = geocodeSearch.getFromLocation(query);
                    } catch (AMapException e1) {
                        e1.printStackTrace();
                    }
                    if (regeocode != null) {
                        // Each result fills a fresh locationInfo, so no field keeps a value from
                        // an earlier geocode.
                        final HJMapLocationInfo locationInfo = new HJMapLocationInfo();
                        final StringBuffer addressBuffer = new StringBuffer();

                        String province = regeocode.getProvince();
                        String city = regeocode.getCity();
                        String district = regeocode.getDistrict();
                        String township = regeocode.getTownship();
                        String road, streetNumber, building;
                        //获取街道信息
                        List<RegeocodeRoad> regeocodeRoads = regeocode.getRoads();
                        if (regeocodeRoads != null && regeocodeRoads.size() > 0) {
                            // Only the first road in the list is used.
                            RegeocodeRoad regeocodeRoad = regeocodeRoads.get(0);
                            if (regeocodeRoad != null) {
                                road = regeocodeRoad.getName();
                            } else {
                                road = null;
                            }
                        } else {
                            road = null;
                        }

                        //获取门牌号
                        StreetNumber streetNumberObject = regeocode.getStreetNumber();
                        if (streetNumberObject != null) {
                            streetNumber = streetNumberObject.getNumber();
                        } else {
                            streetNumber = null;
                        }

                        //获取附近建筑
                        building = regeocode.getBuilding();

                        if (province != null) {
                            addressBuffer.append(province);
                            locationInfo.setProvince(province);// 省
                        }

                        // The city is always kept; its text is skipped when it equals the
                        // province, so a province and city both named "X" give "X" once.
                        if (city != null) {
                            if (!city.equals(province)) {
                                addressBuffer.append(city);
                            }
                            locationInfo.setCity(city);// 市
                        }

                        if (district != null) {
                            addressBuffer.append(district);
                            locationInfo.setDistrict(district);//区
                        }

                        // Collects township plus road, and becomes the street only when a road
                        // exists. For example, township "T" and road "R" give street "TR"; a
                        // township with no road sets no street.
                        String address = "";

                        if (township != null) {
                            addressBuffer.append(township);
                            address += township;
                        }

                        if (road != null) {
                            addressBuffer.append(road);
                            address += road;
                            locationInfo.setStreet(address);//街\路/道
                        }

                        if (streetNumber != null) {
                            addressBuffer.append(streetNumber);
                            locationInfo.setStreetNum(streetNumber);//门牌号
                        }

                        // A fallback used only when there is neither a road nor a street number. A
                        // building whose name differs from the district is appended as "B附近", and
                        // "附近" is stored as the street number.
                        if (road == null && streetNumber == null) {
                            if (building != null && !building.equals(district)) {
                                addressBuffer.append(building + "附近");
                                locationInfo.setStreet(building);//街/路/道
                                locationInfo.setStreetNum("附近");//门牌号
                            }
                        }

                        // Applied on the main thread, and only for the latest request.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (request != geocodeRequest) {
                                    return;
                                }
                                HJMapActivity.this.locationInfo = locationInfo;
                                HJMapActivity.this.addressBuffer = addressBuffer;
                                addressText.setText(addressBuffer.toString());
                                addressResolved = true;
                            }
                        });

                    }
                }
            }).start();

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The client is usually null here already, because deactivate ran after the first location
        // callback.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
