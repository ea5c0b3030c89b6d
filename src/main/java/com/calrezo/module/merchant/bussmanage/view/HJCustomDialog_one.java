/*
 * An untitled dialog built from the dialog_freebox layout. Its only hook lets the caller attach a
 * click listener to the bottom text view, which is looked up once in the constructor.
 */
package com.calrezo.module.merchant.bussmanage.view;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.tools.HJBaseDialog;

public class HJCustomDialog_one extends HJBaseDialog{

	private TextView firstView,secondView;
	private TextView bottomView =null;
	
	public HJCustomDialog_one(Context context) {
		super(context);
		// The title feature is removed before setContentView, as the platform requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		this.setContentView(R.layout.dialog_freebox);
		
		initViews();
	}

	
	private void initViews(){
		bottomView = (TextView)findViewById(R.id.tv_dialog_bottom);
	}
	
	/**
	 * Replaces any earlier listener on the bottom view.
	 */
	public void setBottomClickListener(View.OnClickListener bottomClick){
		bottomView.setOnClickListener(bottomClick);
	}
	
}
