/*
 * Drives a three-wheel province, city and district picker inside a dialog that already holds the
 * picker layout. initialize stores the callback, looks up the views, attaches listeners and then
 * fills the wheels, in that order, since each step uses what the one before set. Region names come
 * from an XML asset, parsed once into a province-to-cities map and a "province|city"-to-districts
 * map. Choosing a province reloads the city wheel, which reloads the district wheel, each reset to
 * its first entry. Submit passes the three current names, joined by spaces, to the callback, and
 * cancel dismisses the dialog.
 */
package com.calrezo.module.security.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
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

public class CityPicker {
	private Context context;
	private Dialog dialog;
	private OnCitySelectListener listener;
	
	public CityPicker(Context context,Dialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}
	
	public void initialize(OnCitySelectListener listener) {
		this.listener = listener;
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// find views
		bindViews();
		// binding listeners
		bindListeners();
		// init data
		setupWheels();
	}

	private TextView submitButton;
	private TextView cancelButton;
	private LoopView provinceWheel;
	private LoopView cityWheel;
	private LoopView districtWheel;

	private String selectedProvince;
	private String selectedCity;
	private String selectedDistrict;

	protected List<String> provinces;
	protected List<String> cities;
	protected List<String> districts;

	/**
	 * Keyed by province name; a repeated province name keeps only the last list.
	 */
	protected Map<String, List<String>> cityMap = new HashMap<String, List<String>>();
	/**
	 * Keyed by province and city joined with "|", e.g. "A|B" for city B of province A, so equal
	 * city names under different provinces stay apart.
	 */
	protected Map<String, List<String>> districtMap = new HashMap<String, List<String>>();

	private void bindViews() {
		// Views are looked up in the dialog, so its content must be set before initialize.
		submitButton = (TextView) dialog.findViewById(R.id.pw_city_submit);
		cancelButton = (TextView) dialog.findViewById(R.id.pw_city_cancle);
		provinceWheel = (LoopView) dialog.findViewById(R.id.content_province);
		cityWheel = (LoopView) dialog.findViewById(R.id.content_city);
		districtWheel = (LoopView)dialog.findViewById(R.id.content_distict);
	}

	private void bindListeners() {
		provinceWheel.setListener(provinceListener);
		cityWheel.setListener(cityListener);
		districtWheel.setListener(districtListener);
		
		submitButton.setOnClickListener(buttonClickListener);
		cancelButton.setOnClickListener(buttonClickListener);
	}

	private void setupWheels() {
		loadProvinceData();

		provinceWheel.setNotLoop();
		provinceWheel.setFirst(true);
		provinceWheel.setItems(provinces);
		provinceWheel.setInitPosition(0);
		provinceWheel.setTextSize(15);
		
		// Cascades the first province's cities and districts into the other two wheels.
		updateCities();
	}

	protected void loadProvinceData() {
		AssetManager manager = context.getAssets();

		try {
			//open xml file
			InputStream is = manager.open("province_data.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			RegionXmlHandler handler = new RegionXmlHandler();
			// The handler collects the parsed provinces, which are read back once parsing ends.
			sp.parse(is, handler);
			is.close();
			
			// get provinces
			List<ProvinceModel> list = handler.getProvinces();
			//设置默认选中的省市区
			if (null != list && !list.isEmpty()) {
				// Preselects the first province, city and district; the city and district are set
				// again by updateCities when setupWheels runs.
				selectedProvince = list.get(0).getName();
				List<CityModel> cList = list.get(0).getCities();
				if (null != cList && !cList.isEmpty()) {
					selectedCity = cList.get(0).getName();
					selectedDistrict = cList.get(0).getDistricts().get(0).getName();
				}
			}
			
			provinces = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				provinces.add(list.get(i).getName());
				List<CityModel> cityes = list.get(i).getCities();

				// get cities under current province
				List<String> cityNames = new ArrayList<String>();
				for (int j = 0; j < cityes.size(); j++) {
					cityNames.add(cityes.get(j).getName());
					
					List<DistrictModel> dModels = cityes.get(j).getDistricts();
					// get districts under current city
					List<String> districtNames = new ArrayList<String>();
					for (int k = 0; k < dModels.size(); k++) {
						districtNames.add(dModels.get(k).getName());
					}

					// add current districts to districtMap
					districtMap.put(list.get(i).getName() + "|" + cityNames.get(j), districtNames);
				}

				cityMap.put(list.get(i).getName(), cityNames);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pw_city_cancle:
				dialog.dismiss();
				break;
			case R.id.pw_city_submit:
				// Submitting does not dismiss the dialog. With province A, city B and district C
				// the callback gets "A B C", and an empty city or district leaves an empty
				// segment.
				listener.onCitySelected(selectedProvince + " " + selectedCity + " " + selectedDistrict);
				break;
			}
		}
	};
	
	private OnItemSelectedListener provinceListener = new OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(int index) {
			// A province change resets the city to the first entry and, through updateDistricts,
			// the district to the first entry.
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
	
	private void updateCities() {
		//联动选择市区
		cities = cityMap.get(selectedProvince);
		// A province absent from the map gets an empty wheel instead of a null list.
		if (null == cities) {
			cities = new ArrayList<String>();
		}
		
		cityWheel.setNotLoop();
		cityWheel.setFirst(false);
		cityWheel.setItems(cities);
		cityWheel.setInitPosition(0);
		cityWheel.setTextSize(15);
		if (cities.size() == 0) {
			// An empty wheel clears the choice so the submitted text holds no stale city.
			selectedCity = "";
		}else {
			selectedCity = cities.get(0);
		}
		
		updateDistricts();
	}

	private void updateDistricts() {
		// The lookup key must match the "|" form used in loadProvinceData.
		districts = districtMap.get(selectedProvince + "|" + selectedCity);
		if (null == districts) {
			districts = new ArrayList<String>();
		}
		
		districtWheel.setNotLoop();
		districtWheel.setFirst(false);
		districtWheel.setItems(districts);
		districtWheel.setInitPosition(0);
		districtWheel.setTextSize(15);
		if (districts.size() == 0) {
			selectedDistrict = "";
		}else {
			selectedDistrict = districts.get(0);
		}
	}
	
	public interface OnCitySelectListener {
		public void onCitySelected(String city);
	}
}
