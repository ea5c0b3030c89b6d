package com.calrezo.module.merchant.bussmanage.activity;

import android.view.View;

/**
 * Confirm button of the free box dialog: closes the dialog and sends the order.
 */
public class FreeBoxDialogClickListener implements View.OnClickListener {
	private HJFreeApplyBoxActivity activity;

	public FreeBoxDialogClickListener(HJFreeApplyBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.alertDialog.dismiss();
		activity.submitOrder();
	}
}
