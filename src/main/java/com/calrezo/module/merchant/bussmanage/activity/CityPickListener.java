package com.calrezo.module.merchant.bussmanage.activity;

import com.calrezo.module.security.view.CityPicker;

/**
 * Puts the picked region into the free box form's address field.
 */
public class CityPickListener implements CityPicker.OnCitySelectListener {
	private HJFreeApplyBoxActivity activity;

	public CityPickListener(HJFreeApplyBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCitySelected(String city) {
		activity.addressInput.setText(city);
		activity.dialog.dismiss();
	}
}
