/*
 * Runs a cascading province, city and district picker whose data comes from the asset file
 * province_data.xml, parsed with SAX through RegionXmlHandler. show() finds the views, binds the
 * listeners, then initLoops parses the file, builds the name list and the two maps, and fills the
 * wheels at position 0. Unlike the address picker, the listeners act at once with no touch gate.
 * Every province or city change resets the levels below it to their first entry. Submit passes the
 * three selected names joined together to the callback.
 */
package com.calrezo.module.merchant.bussmanage.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.main.view.CityModel;
import com.calrezo.main.view.DistrictModel;
import com.calrezo.main.view.ProvinceModel;
import com.calrezo.main.view.RegionXmlHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kankan.wheel.loopview.LoopView;
import kankan.wheel.loopview.OnItemSelectedListener;

/**
 * 让用户选择地区的 Dialog，地区数据来自 province_data.xml
 *
 */
public class CityDialog {

    private Context context;
    private Dialog dialog;

    private TextView submitView;
    private TextView cancelView;
    private LoopView provinceLoop;
    private LoopView cityLoop;
    private LoopView districtLoop;
    private List<String> provinces;
    private List<String> cities;
    private List<String> districts;
    /**
     * Holds city names by province name. Each show() parses the file again and overwrites these
     * entries under the same keys.
     */
    private Map<String, List<String>> cityMap = new HashMap<String, List<String>>();
    /**
     * Holds district names by "province|city". updateDistricts reads it with the same key form.
     */
    private Map<String, List<String>> districtMap = new HashMap<String, List<String>>();

    private String selectedProvince;
    private String selectedCity;
    private String selectedDistrict;

    private CityCallback callback;

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pw_city_cancle:
                    dialog.dismiss();
                    break;
                case R.id.pw_city_submit:
                    // The three names are concatenated with no separator, so P, C and D give
                    // "PCD". Submit does not dismiss the dialog.
                    callback.onCitySelected(selectedProvince + selectedCity + selectedDistrict);
                    break;
            }
        }
    };
    /**
     * Picking a province rebuilds the city wheel, and through it the district wheel, both starting
     * at position 0.
     */
    private OnItemSelectedListener provinceListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            selectedProvince = provinces.get(index);
            updateCities();
        }
    };
    private OnItemSelectedListener cityListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            selectedCity = cities.get(index);
            updateDistricts();
        }
    };
    private OnItemSelectedListener districtListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            selectedDistrict = districts.get(index);
        }
    };

    /**
     * The constructor only stores references. All view lookup and data loading wait until show().
     */
    public CityDialog(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    public void show(CityCallback callback) {
        this.callback = callback;
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addRule(RelativeLayout.CENTER_IN_PARENT);

        // The listeners are bound before initLoops fills the wheels, so any selection events the
        // wheels raise while being filled reach the listeners.
        findViews();
        bindListeners();
        initLoops();
    }

    private void findViews() {
        submitView = ((TextView) dialog.findViewById(R.id.pw_city_submit));
        cancelView = ((TextView) dialog.findViewById(R.id.pw_city_cancle));
        provinceLoop = ((LoopView) dialog.findViewById(R.id.loop_province));
        cityLoop = ((LoopView) dialog.findViewById(R.id.loop_city));
        districtLoop = ((LoopView) dialog.findViewById(R.id.loop_district));
    }

    private void bindListeners() {
        provinceLoop.setListener(provinceListener);
        cityLoop.setListener(cityListener);
        districtLoop.setListener(districtListener);
        submitView.setOnClickListener(submitClickListener);
        cancelView.setOnClickListener(submitClickListener);
    }

    /**
     * loadXmlData must run first, because it creates the provinces list and both maps that
     * setItems and updateCities read.
     */
    private void initLoops() {
        loadXmlData();

        provinceLoop.setNotLoop();
        provinceLoop.setItems(provinces);
        provinceLoop.setInitPosition(0);
        provinceLoop.setTextSize(15);

        updateCities();
    }

    /**
     * Looks up the selected province's cities, places the wheel on the first one and makes that
     * the selected city before cascading to districts.
     */
    private void updateCities() {
        cities = cityMap.get(selectedProvince);
        if (cities == null) {
            cities = new ArrayList<String>();
        }

        cityLoop.setNotLoop();
        cityLoop.setFirst(true);
        cityLoop.setItems(cities);
        cityLoop.setInitPosition(0);
        cityLoop.setTextSize(15);
        selectedCity = cities.get(0);

        updateDistricts();
    }

    private void updateDistricts() {
        // The key must match the "province|city" form built in loadXmlData, or every lookup falls
        // back to an empty list.
        districts = districtMap.get(selectedProvince + "|" + selectedCity);
        if (districts == null) {
            districts = new ArrayList<String>();
        }

        districtLoop.setNotLoop();
        districtLoop.setFirst(true);

        districtLoop.setItems(districts);
        districtLoop.setInitPosition(0);
        districtLoop.setTextSize(15);
        selectedDistrict = districts.get(0);
    }

    /**
     * The whole load sits in one try that catches Throwable. A failure while opening, parsing or
     * building prints the stack trace and returns, keeping whatever lists were built before it.
     */
    private void loadXmlData() {
        // parse xml
        AssetManager asset = context.getAssets();
        try {
            InputStream input = asset.open("province_data.xml");
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();
            RegionXmlHandler handler = new RegionXmlHandler();
            parser.parse(input, handler);
            input.close();
            List<ProvinceModel> provinceList = handler.getProvinces();
            // init default address
            if (provinceList != null && !provinceList.isEmpty()) {
                selectedProvince = provinceList.get(0).getName();
                List<CityModel> cityList = provinceList.get(0).getCities();
                if (cityList != null && !cityList.isEmpty()) {
                    selectedCity = cityList.get(0).getName();
                    List<DistrictModel> districtList = cityList.get(0).getDistricts();
                    selectedDistrict = districtList.get(0).getName();
                }
            }

            provinces = new ArrayList<String>();

            // psize is 0 when the handler returns null, which leaves provinces as an empty list.
            for (int i = 0, psize = provinceList == null ? 0 : provinceList.size(); i < psize; i++) {
                provinces.add(provinceList.get(i).getName());

                List<String> localCities = new ArrayList<String>();
                List<CityModel> cityList = provinceList.get(i).getCities();
                for (int j = 0, csize = cityList.size(); j < csize; j++) {
                    localCities.add(cityList.get(j).getName());

                    List<String> localDistricts = new ArrayList<String>();
                    List<DistrictModel> districtList = cityList.get(j).getDistricts();
                    for (int k = 0, dsize = districtList.size(); k < dsize; k++) {
                        localDistricts.add(districtList.get(k).getName());
                    }
                    // Keyed by province and city name, so same-named cities in different
                    // provinces keep their own district lists.
                    districtMap.put(provinces.get(i) + "|" + localCities.get(j), localDistricts);
                }
                // A province name seen twice replaces the earlier city list, while provinces keeps
                // both names.
                cityMap.put(provinces.get(i), localCities);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public interface CityCallback {
        void onCitySelected(String selectedCity);
    }
}
