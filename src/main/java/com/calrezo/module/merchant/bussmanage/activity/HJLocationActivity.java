/*
 * Shows an AMap map whose type is switched by three buttons, with a checkbox that turns a custom
 * style on or off, and plays a one-time camera animation on the first map tap. onCreate binds the
 * MapView and calls its onCreate before initMap reads the map from it. initMap copies the style
 * file and registers the style path before it wires up the listeners. Each Activity lifecycle
 * callback is forwarded to mapView, which the map view needs in order to render and release its
 * resources.
 */
package com.calrezo.module.merchant.bussmanage.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.calrezo.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HJLocationActivity extends Activity implements View.OnClickListener,AMap.OnMapClickListener {

    private MapView mapView = null;

    private AMap aMap;
    private Button basicMapButton,satelliteMapButton,nightMapButton;
    private CheckBox styleCheckBox;// 自定义样式勾选框
    /**
     * Set to false on the first onMapClick and never reset, so the camera animation runs once per
     * activity instance.
     */
    private Boolean firstClick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hjlocation);
        mapView = (MapView) findViewById(R.id.map);

        // Initialize map view
        mapView.onCreate(savedInstanceState);

        // Initialize map
        initMap();
    }

    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        // 初始化自定义地图
        copyStyleFile(this);

        aMap.setOnMapClickListener(this);

        //基础地图
        basicMapButton = (Button) findViewById(R.id.basicmap);
        basicMapButton.setOnClickListener(this);
        //卫星地图
        satelliteMapButton = (Button) findViewById(R.id.rsmap);
        satelliteMapButton.setOnClickListener(this);
        //夜间地图
        nightMapButton = (Button) findViewById(R.id.nightmap);
        nightMapButton.setOnClickListener(this);

        styleCheckBox = (CheckBox) findViewById(R.id.check_style);
        styleCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Only enables or disables the style; the style file path was already
                        // registered in copyStyleFile.
                        aMap.setMapCustomEnable(isChecked);
                    }
                });
    }

    /**
     * 将assets中的自定义地图样式文件拷贝到应用文件目录，并设置为地图样式
     * @param context
     */
    private void copyStyleFile(Context context) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        String filesDirPath = null;//应用文件目录的路径
        String fileName = "style_json.json";//自定义地图样式文件名称
        try {
            inputStream = context.getAssets().open(fileName);
            // The buffer is sized from available() and filled by a single read call.
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);

            filesDirPath = context.getFilesDir().getAbsolutePath();

            File file = new File(filesDirPath + "/" + fileName);
            // Any earlier copy is deleted and recreated, so each launch writes the current asset
            // content over the old file.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(b);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs after the finally block whether or not the copy threw.
        aMap.setCustomMapStylePath(filesDirPath + "/" + fileName);//设置自定义地图样式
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
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mapView.onSaveInstanceState(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.basicmap:
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 矢量地图模式
                break;
            case R.id.rsmap:
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);// 卫星地图模式
                break;

            case R.id.nightmap:
                aMap.setMapType(AMap.MAP_TYPE_NIGHT);// 夜景地图模式
                break;

            default:
                break;
        }
        // Any map type button unchecks the style box. If the box was checked, its listener then
        // calls setMapCustomEnable(false), so switching the map type also turns off the custom
        // style.
        styleCheckBox.setChecked(false);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // 仅首次点击时执行3D视角动画
        if (firstClick) {
            firstClick = false;
            // Zoom 18, tilt 0, bearing 0 at the fixed target point.
            CameraPosition cp3d = new CameraPosition(new LatLng(39.924630, 116.389139), 18, 0, 0); // 目标点的经纬度，级别，倾斜角度，偏移角度
            // 1500 ms flight; onFinish then sets tilt to 60 and, 2000 ms later, rotates to bearing
            // 90 over 2000 ms. onCancel is empty, so a cancelled flight leaves tilt and bearing unchanged.
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp3d), 1500, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    aMap.moveCamera(CameraUpdateFactory.changeTilt(60));
                    // Posting through mapView runs the bearing change on the UI thread after the
                    // delay.
                    mapView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            aMap.animateCamera(CameraUpdateFactory.changeBearing(90), 2000, null);
                        }
                    }, 2000);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }
}
