/*
 * Turns a caller-supplied province list into a cascading province, city and district picker on
 * three LoopView wheels inside a Dialog the caller already owns. The constructor flattens the
 * province tree once into a province name list and two lookup maps. show() must run after the
 * dialog's content view exists. It looks up the wheels, restores indexes from a previous address
 * string, fills the wheels and then binds listeners. Wheel selection events are ignored until a
 * wheel is touched, which keeps the restored selection in place. Submit hands a joined address
 * string to the callback, and cancel dismisses the dialog.
 */
package com.calrezo.module.merchant.bussmanage.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.service.networkservice.httpmodel.HJCity;
import com.calrezo.service.networkservice.httpmodel.HJDistrict;
import com.calrezo.service.networkservice.httpmodel.HJProvince;
import com.calrezo.tools.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kankan.wheel.loopview.LoopView;
import kankan.wheel.loopview.OnItemSelectedListener;

/**
 * 选择省市区的 Dialog
 *
 */
public class AddressDialog {

    private static final String TAG = "HJAddressDialog";
    private Context context;
    private Dialog dialog;
    private List<HJProvince> provinces;

    /**
     * parseData runs only here, so the maps reflect the list as it was at construction. Every
     * later show() reuses them.
     */
    public AddressDialog(Context context, Dialog dialog, List<HJProvince> provinces) {
        this.context = context;
        this.dialog = dialog;
        this.provinces = provinces;

        parseData();
    }

    private TextView submitView;
    private TextView cancelView;
    private LoopView provinceLoop;
    private LoopView cityLoop;
    private LoopView districtLoop;

    private List<String> provinceNames = new ArrayList<String>();
    /**
     * Holds city names by province name. A province that appears twice keeps only the later
     * province's cities.
     */
    private HashMap<String, List<String>> cityMap = new HashMap<>();
    /**
     * The city list currently on the city wheel. cityChangeListener indexes into it, so it is
     * replaced each time the province changes.
     */
    private List<String> cityList;
    /**
     * Holds district names by the key "province|city", the same key form that updateDistricts and
     * restoreSelection build.
     */
    private HashMap<String, List<String>> districtMap = new HashMap<>();
    private List<String> districtList;

    /**
     * Holds the current picks read by getSelectedAddress. A level with no entries is set to an
     * empty string rather than null.
     */
    private String selectedProvince;
    private String selectedCity;
    private String selectedDistrict;
    /**
     * Gates the three selection listeners. show() sets them false, and only a touch on a wheel
     * sets them true again.
     */
    private boolean provinceListening = false;
    private boolean cityListening = false;
    private boolean districtListening = false;
    
    /**
     * Shared by all three wheels. A touch on any one of them enables every listener, and they stay
     * enabled until the next show().
     */
    public LoopView.TouchListener touchListener = new LoopView.TouchListener() {
       @Override
       public void onTouch() {
  		 enableListeners();
       }
     };

    public interface AddressCallback {
        void onAddressSelected(String address);
    }
    private AddressCallback callback;
    /**
     * Submit only calls the callback and leaves the dialog open. Closing it after a submit is up
     * to the callback.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pw_address_cancle:
                    dialog.dismiss();
                    break;
                case R.id.pw_address_submit:
                    callback.onAddressSelected(getSelectedAddress());
                    break;
            }
        }
    };
    private OnItemSelectedListener provinceChangeListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
        	Logger.log(TAG, "pLoopListener == "+index);
        	// The size check drops indexes past the end of the list. A province change calls
        	// updateCities(true), which moves the city and district wheels back to their first
        	// entries.
        	if (provinceListening && provinceNames.size() > index) {
        		selectedProvince = provinceNames.get(index);
        		updateCities(true);
			}
        }
    };
    private OnItemSelectedListener cityChangeListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
        	Logger.log(TAG, "cLoopListener == "+index);
        	// A city change keeps the province and resets only the district wheel, through
        	// updateDistricts(true), to its first entry.
        	if(cityListening && cityList.size() > index){
        		selectedCity = cityList.get(index);
        		updateDistricts(true);
        	}
        }
    };
    private OnItemSelectedListener districtChangeListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
        	Logger.log(TAG, "dLoopListener == "+index);
        	if (districtListening && districtList.size() > index) {
				selectedDistrict = districtList.get(index);
			}
        }
    };

    /**
     * Order matters here. The views must be found before anything touches the wheels.
     * restoreSelection must set the three indexes before initPickers reads them. The listeners are
     * bound last.
     */
    public void show(String selectedAddress, AddressCallback callback) {
        provinceListening = false;
        cityListening = false;
        districtListening = false;
        this.callback = callback;
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).addRule(
                RelativeLayout.CENTER_IN_PARENT);

        findViews();
        restoreSelection(selectedAddress);
        initPickers();
        bindListeners();
    }

    private void findViews() {
        submitView = ((TextView) dialog.findViewById(R.id.pw_address_submit));
        cancelView = ((TextView) dialog.findViewById(R.id.pw_address_cancle));
        provinceLoop = ((LoopView) dialog.findViewById(R.id.loop_province));
        cityLoop = ((LoopView) dialog.findViewById(R.id.loop_city));
        districtLoop = ((LoopView) dialog.findViewById(R.id.loop_district));
    }

    private void bindListeners() {
    	
        provinceLoop.setListener(provinceChangeListener);
        cityLoop.setListener(cityChangeListener);
        districtLoop.setListener(districtChangeListener);
        provinceLoop.setTouchListener(touchListener);
        cityLoop.setTouchListener(touchListener);
        districtLoop.setTouchListener(touchListener);
        
        submitView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
    }


    /**
     * Places the province wheel at the restored index, then cascades with reset=false so the city
     * and district wheels also use their restored indexes rather than 0.
     */
    private void initPickers() {

    	provinceLoop.setNotLoop();
        provinceLoop.setFirst(false);

        provinceLoop.setTextSize(15);
        provinceLoop.setItems(provinceNames);
        provinceLoop.setInitPosition(provinceIndex);
        selectedProvince = provinceNames.get(provinceIndex);
        updateCities(false);
    }

    /**
     * Written by restoreSelection and read only on the reset=false path of updateCities and
     * updateDistricts.
     */
    private int provinceIndex;
    private int cityIndex;
    private int districtIndex;

    /**
     * Refills the city wheel for selectedProvince and then cascades to districts. For example,
     * with reset=true and cities [C1, C2], the wheel goes to 0 and selectedCity becomes C1. With
     * reset=false and cityIndex 1, it becomes C2.
     */
    private void updateCities(boolean reset) {
        cityList = cityMap.get(selectedProvince);
        if(cityList == null){
        	cityList = new ArrayList<>();
        }
    	cityLoop.setNotLoop();
    	cityLoop.setFirst(false);

        cityLoop.setTextSize(15);
        // With no cities, both lower levels are cleared directly and the district wheel is
        // emptied, because there is no city key to look districts up by.
        if (cityList.size() == 0) {
            selectedCity = "";

            cityLoop.setItems(cityList);

            selectedDistrict = "";
            districtLoop.setItems(new ArrayList<>());
        } else {
        	cityLoop.setItems(cityList);
            if(reset){
            	Logger.log(TAG, "mCityLoop == "+reset+"   "+0);
            	cityLoop.setInitPosition(0);
            	selectedCity = cityList.get(0);
            }else{
            	Logger.log(TAG, "mCityLoop == "+reset+"   "+cityIndex);
            	cityLoop.setInitPosition(cityIndex);
            	selectedCity = cityList.get(cityIndex);	
            }
            updateDistricts(reset);
        }
    }

    private void updateDistricts(boolean reset) {
    	// A missing entry (null district list, unknown city, or empty selectedCity) falls back to
    	// an empty list, which clears selectedDistrict.
    	districtList = districtMap.get(selectedProvince + "|" + selectedCity);
    	if(districtList == null){
    		districtList = new ArrayList<>();
    	}
        districtLoop.setNotLoop();
        districtLoop.setFirst(false);

    	districtLoop.setTextSize(15);
    	if (districtList.size() == 0) {
    		selectedDistrict = "";
    		districtLoop.setItems(districtList);
        } else {
        	districtLoop.setItems(districtList);
        	if(reset){
        		Logger.log(TAG, "mDistrictLoop == "+reset+"   "+0);
        		districtLoop.setInitPosition(0);
        		selectedDistrict = districtList.get(0);
        	}else{
        		Logger.log(TAG, "mDistrictLoop == "+reset+"   "+districtIndex);
        		districtLoop.setInitPosition(districtIndex);
        		selectedDistrict = districtList.get(districtIndex);
        	}
        }
    }
    
    public void enableListeners(){
    	Logger.log(TAG, "xxxxxx == setListenerTrue");
    	provinceListening = true;
        cityListening = true;
        districtListening = true;
    }

    /**
     * Joins the non-empty parts with "、" and skips any part equal to the level above. For example,
     * P/C/D gives "P、C、D", and P/P/D gives "P、D". The district is compared only with the city, not
     * with the province.
     */
    private String getSelectedAddress() {
        StringBuffer sb = new StringBuffer();
        if(selectedProvince != null && !selectedProvince.equals("")){
        	sb.append(selectedProvince);
        }
        if(selectedCity != null && !selectedCity.equals("") && selectedProvince != null && !selectedProvince.equals(selectedCity)){
        	sb.append("、").append(selectedCity);
        }
        if(selectedDistrict != null && !selectedDistrict.equals("") && selectedCity != null && !selectedCity.equals(selectedDistrict)){
        	sb.append("、").append(selectedDistrict);
        }
        return sb.toString();
    }

    /**
     * districtMap is keyed by province and city name, so equally named cities in different
     * provinces keep their own district lists. Provinces with null city lists and cities
     * with null district lists get no map entry; lookups then fall back to empty lists.
     */
    private void parseData() {
    	if(provinces != null && provinces.size() != 0) {
            // This is only a starting value, because initPickers overwrites it from provinceIndex.
            this.selectedProvince = provinces.get(0).getName();
        }
    	if(provinces != null){
    		for(HJProvince province : provinces){
        		provinceNames.add(province.getName());
        		List<String> cityList = new ArrayList<>();
        		List<HJCity> cities = province.getList();
        		if(cities != null){
        			for(HJCity city : cities){
        				cityList.add(city.getName());
        				List<String> districtList = new ArrayList<>();
        				List<HJDistrict> districts = city.getList();
        				if(districts != null){
        					for(HJDistrict district : districts){
        						districtList.add(district.getName());
        					}
        					districtMap.put(province.getName() + "|" + city.getName(), districtList);
        				}
        			}
        			// Provinces with a non-null but empty city list still get an entry. That entry
        			// is an empty list and behaves the same as a missing one.
        			cityMap.put(province.getName(), cityList);
        		}
        	}
    	}
    }
    /**
     * Matches the parts of a "、"-joined address against the names in order. Every index starts at
     * 0, so any part that does not match leaves its level, and the levels below it, on the first
     * entry. With duplicate names, the last match wins.
     */
    private void restoreSelection(String selectedAddress) {
    	provinceIndex = 0;
    	cityIndex = 0;
    	districtIndex = 0;
        if (selectedAddress != null && !selectedAddress.equals("")){
        	String values[] = selectedAddress.split("、");
        	if(provinceNames == null || values[0] == null)return;
        	for(int i=0;i<provinceNames.size();i++){
        		if(values[0].equals(provinceNames.get(i))){
        			provinceIndex = i;
        			List<String> cities = cityMap.get(provinceNames.get(i));
        			// When there is no usable city part, this continues to the next province and
        			// keeps the province index just found.
        			if(cities == null || cities.size() == 0 || values.length<=1 || values[1] == null)continue;
        			// Reverses the omission that getSelectedAddress makes. For example, "X、Y",
        			// where province X has a city X but no city Y, is read as {X, X, Y}: city X,
        			// district Y.
        			if(values.length == 2 && !cities.contains(values[1]) && cities.contains(values[0])){
        				values = new String[]{values[0], values[0], values[1]};
        			}
        			for(int j=0;j<cities.size();j++){
        				if(values[1].equals(cities.get(j))){
        					cityIndex = j;
        					List<String> districts = districtMap.get(provinceNames.get(i) + "|" + cities.get(j));
        					// When there is no district part or no district list, the district
        					// index stays 0 but the city index just set is kept.
        					if(districts == null || districts.size() == 0 || values.length<=2 || values[2] == null)continue;
        					for(int k=0;k<districts.size();k++){
        						if(values[2].equals(districts.get(k))){
        							districtIndex = k;
        						}
        					}
        				}
        			}
        		}
        	}
        }
    }
}
