/*
 * A dialog that every constructor sets up the same way: no title, outside touches ignored, the
 * scan_dialog layout as content, and shown at once, so creating an instance also displays it.
 */
package com.obrino.library.zxing.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.example.zxingdemo.R;

public class HJScanDialog extends Dialog {

	public HJScanDialog(Context context) {
		super(context);
		initLayout();
		
	}

	public HJScanDialog(Context context, int theme) {
		super(context, theme);
		initLayout();
		
	}

	protected HJScanDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initLayout();
		
	}

	
	private void initLayout(){
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.scan_dialog);
		
		// Shown from inside the constructor, so callers never need to call show() themselves.
		show();
	}
	
	
}
