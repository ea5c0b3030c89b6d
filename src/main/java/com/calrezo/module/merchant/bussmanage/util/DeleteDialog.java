/*
 * Builds and shows a centered confirmation dialog from a custom layout and reports each step and
 * user action to a caller-supplied callback. The caller first receives the dialog, then fills the
 * content text, and then reacts to the optional check box and to the submit button.
 */
package com.calrezo.module.merchant.bussmanage.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.module.merchant.promotemanage.util.HJCenterTextView;

public class DeleteDialog {
	
	public static interface DeleteDialogCallback {
		public void onDialogCreated(AlertDialog dialog);
		public void onContentViewReady(HJCenterTextView contentView);
		public void onCheckedChange(boolean checked);
		public void onSubmit();
	}
	
	/**
	 * onDialogCreated runs before show(), so the caller can keep the dialog and dismiss it from
	 * onSubmit, because submit does not close it; only cancel dismisses here. With showCheck false
	 * the check box is hidden and onCheckedChange is never called.
	 */
	public static void showDeleteDialog(Context context, boolean showCheck, final DeleteDialogCallback callback){
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		
		callback.onDialogCreated(dialog);
		
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_manager_delete, null);
		dialog.show();
		// The content view is set after show(), because showing an AlertDialog installs its own
		// layout, which would replace a view set earlier.
		dialog.setContentView(view);
		HJCenterTextView contentView = (HJCenterTextView)view.findViewById(R.id.manager_delete_content);
		final CheckBox checkBox = (CheckBox)view.findViewById(R.id.manager_delete_check);
		if(showCheck) {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					callback.onCheckedChange(isChecked);
				}
			});
		} else {
			checkBox.setVisibility(View.GONE);
		}
		TextView submit = (TextView) view.findViewById(R.id.manager_delete_submit);
		TextView cancle = (TextView) view.findViewById(R.id.manager_delete_cancle);
		callback.onContentViewReady(contentView);
		submit.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						callback.onSubmit();
					}
				}
		);
		
		cancle.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}
		);
		
		Window window = dialog.getWindow();
		
		// A transparent window background leaves the layout's own background as the only visible
		// frame.
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		// Width is 80% of the screen; for example 1080 px gives 864 px.
		p.width = (int) (dm.widthPixels * 0.8);
		
		window.setAttributes(p);
	}
	
}
