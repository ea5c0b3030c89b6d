package com.calrezo.module.merchant.bussmanage.activity;

import com.calrezo.module.merchant.bussmanage.view.PercentDialog;

/**
 * Puts the picked box count into the free box form.
 */
public class BoxNumberPickListener implements PercentDialog.PercentCallback {
	private HJFreeApplyBoxActivity activity;

	public BoxNumberPickListener(HJFreeApplyBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onValueSelected(String value) {
		activity.boxInput.setText(value);
		activity.dialog.dismiss();
	}
}
