/*
 * Collects the first step of a business entry: name, phone, industry, license number and a camera
 * photo of the license. initContent sets the layout, then finds views, binds listeners and fills
 * titles in that order, because binding needs the views already found. The photo arrives through
 * onActivityResult and is kept in licensePhoto. On submit, validateForm checks each field and the
 * photo, and the form is packed into an HJBussinessModel sent with the bitmap to
 * HJInstallActivity.
 */
package com.calrezo.module.merchant.bussmanage.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.common.HJBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.activity.HJWebActivity;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.merchant.bussmanage.util.HJBussinessModel;

public class HJBussinessEnterActivity extends HJBaseActivity implements View.OnClickListener {
	
	private TextView titleView = null;
	private TextView rightHeadView;
	private Button submitButton = null;
	private RelativeLayout hintLayout;
	private RelativeLayout knowLayout = null;
	private ImageView photoView = null;
	private ImageView backButton;
	private ImageView addIndustryButton;
	
	private EditText nameInput;
	private EditText phoneInput;
	private EditText industryInput;
	private EditText licenseInput = null;
	
	/**
	 * Null until a camera result arrives; validateForm refuses to submit while it is null.
	 */
	private Bitmap licensePhoto;
	private Dialog dialog;
	
	@Override
	protected void initContent() {
		setContentView(R.layout.activity_bussiness_enter);
		
		findViews();
		bindListeners();
		fillTitles();
	}
	
	protected void findViews() {
		hintLayout = (RelativeLayout)this.findViewById(R.id.rlt_hint_view);
		knowLayout = (RelativeLayout)this.findViewById(R.id.rlt_know);
		rightHeadView = (TextView)this.findViewById(R.id.include_right_head);
		backButton = (ImageView)this.findViewById(R.id.include_left_head);
		titleView = (TextView)this.findViewById(R.id.include_title_head);
		
		nameInput = (EditText)this.findViewById(R.id.et_bussiness_name);
		phoneInput = (EditText)this.findViewById(R.id.et_bussiness_phone);
		industryInput = (EditText)this.findViewById(R.id.et_bussiness_industry);
		licenseInput = (EditText)this.findViewById(R.id.et_bussiness_license);
		photoView = (ImageView)this.findViewById(R.id.img_upload_photo);
		submitButton = (Button)this.findViewById(R.id.bt_state_2);
		addIndustryButton = (ImageView)this.findViewById(R.id.img_addindustry);
	}
	
	protected void bindListeners() {
		hintLayout.setOnTouchListener(new HintTouchListener(this));
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		rightHeadView.setOnClickListener(this);
		photoView.setOnClickListener(this);
		knowLayout.setOnClickListener(this);
		addIndustryButton.setOnClickListener(this);
	}

	protected void fillTitles() {
		titleView.setText("商家入驻");
		rightHeadView.setText("WiFi盒子");
	}
	
	/**
	 * 校验表格是否合法
	 * @return 合法true, 不合法false
	 */
	private boolean validateForm() {
		// Checks run in form order and stop at the first gap, so only one toast shows. Only an
		// exactly empty string fails; a field of spaces passes.
		if(nameInput.getText().toString().equals("")) {
			ToastUtil.showToast(this,"请输入商家名称");
			return false;
		} else if(phoneInput.getText().toString().equals("")) {
			ToastUtil.showToast(this,"请输入商家电话");
			return false;
		} else if(industryInput.getText().toString().equals("")) {
			ToastUtil.showToast(this,"请选择所属行业");
			return false;
		} else if(licenseInput.getText().toString().equals("")) {
			ToastUtil.showToast(this,"请输入营业执照");
			return false;
		} else {
			// The photo is checked last, after all text fields are filled.
			if (licensePhoto == null) {
				ToastUtil.showToast(this,"请上传营业执照");
				return false;
            }
		}
		
		return true;
	}
	
	/**
	 * 启动相机回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The request code is not compared; the camera capture started with code 1 is the only
		// request this screen starts for a result. With no output file given, the camera returns a
		// small bitmap under the "data" extra.
		if(resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			licensePhoto = (Bitmap)extras.get("data");
			// Clears the padding so the photo fills the whole view.
			photoView.setPadding(0, 0, 0, 0);
			photoView.setImageBitmap(licensePhoto);
		}
	}
	
	public final Dialog createDialog(int type, int xmlFile) {
    	// Type 1 selects one dialog style and any other value the second. Either way the dialog is
    	// stored in the dialog field, has no title, closes on an outside tap and is pinned to the
    	// bottom at full width.
    	if(type == 1) {
    		dialog=new Dialog(this, R.style.MyDialogStyle);
    	} else {
    		dialog = new Dialog(this, R.style.CustomDatePickerDialog);
    	}
    	
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setCanceledOnTouchOutside(true);
    	dialog.setContentView(xmlFile);
    	Window window = dialog.getWindow();
    	WindowManager.LayoutParams p = window.getAttributes();
    	p.gravity = Gravity.BOTTOM;  
        p.width = WindowManager.LayoutParams.MATCH_PARENT;  
        window.setAttributes(p);
    	return dialog;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.img_upload_photo:
			// No output location is set, so the reply carries only the bitmap that
			// onActivityResult reads.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, 1);
			break;
		case R.id.bt_state_2:
			if (validateForm()) {
				HJBussinessModel bussModel = new HJBussinessModel();
				bussModel.setBussinessName(nameInput.getText().toString());
				bussModel.setPhoneNumber(phoneInput.getText().toString());
				bussModel.setIndustry(industryInput.getText().toString());
				bussModel.setLicenseNumber(licenseInput.getText().toString());
				
				Intent intent2 = new Intent(this,HJInstallActivity.class);
				// The model and bitmap travel as extras under "bussModel" and "bitmap", the same
				// keys HJFreeApplyBoxActivity reads.
				intent2.putExtra("bussModel", bussModel);
				intent2.putExtra("bitmap", licensePhoto);
				startActivity(intent2);
			}
			break;
		case R.id.rlt_know:
			// Hides the hint overlay for the rest of this screen's life.
			hintLayout.setVisibility(View.GONE);
			break;
		case R.id.include_left_head:
			finish();
			break;
		case R.id.include_right_head:
			Intent intent2 = new Intent(this, HJWebActivity.class);
			intent2.putExtra("type", "introduceBox");
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
}
