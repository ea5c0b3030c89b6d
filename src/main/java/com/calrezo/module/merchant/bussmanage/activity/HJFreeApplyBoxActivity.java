/*
 * Collects the delivery half of a free box application and submits the whole business entry. It
 * expects the bussModel and bitmap extras under the keys HJBussinessEnterActivity uses. The
 * address and box count are chosen through bottom dialogs driven by CityPicker and PercentDialog.
 * Once validateForm passes, the submit button opens a confirmation dialog whose bottom button is
 * handled by FreeBoxDialogClickListener. submitOrder sends the stored model with the recipient
 * data through networkApi and, on success, hands everything to HJAuditingActivity and closes this
 * screen.
 */
package com.calrezo.module.merchant.bussmanage.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.common.HJBaseActivity;
import com.calrezo.common.AppSession;
import com.calrezo.main.R;
import com.calrezo.module.merchant.bussmanage.util.HJBussinessModel;
import com.calrezo.module.merchant.bussmanage.view.PercentDialog;
import com.calrezo.module.security.view.CityPicker;
import com.calrezo.service.networkservice.NetworkApi.ResultCallback;
import com.calrezo.service.networkservice.httpmodel.StringResponse;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

public class HJFreeApplyBoxActivity extends HJBaseActivity implements View.OnClickListener {
	
	private TextView titleView = null;
	private TextView rightHeadView;
	private Button submitButton = null;
	private ImageView backButton;
	private ImageView addDirectionButton;
	private ImageView addBoxView = null;
	
	EditText recipientInput;
	EditText phoneInput;
	EditText addressInput;
	EditText boxInput;
	
	/**
	 * Carried unchanged from the previous screen and passed on to the auditing screen; this class
	 * only forwards it.
	 */
	Bitmap photo;
	HJBussinessModel bussModel;
	private AppSession userSession = AppSession.getInstance();
	private UserTokenVO userToken = null;
	
	/**
	 * Shared by both pickers; opening another picker replaces the reference.
	 */
	Dialog dialog;
	AlertDialog alertDialog;
	
	@Override
	protected void initContent() {
		setContentView(R.layout.activity_freebox);
		
		bussModel = (HJBussinessModel)this.getIntent().getSerializableExtra("bussModel");
		photo = (Bitmap)this.getIntent().getParcelableExtra("bitmap");
		
		findViews();
		bindListeners();
		fillTexts();
	}
	
	private void findViews() {
		rightHeadView = (TextView)this.findViewById(R.id.include_right_head);
		backButton = (ImageView)this.findViewById(R.id.include_left_head);
		titleView = (TextView)this.findViewById(R.id.include_title_head);
		submitButton = (Button)this.findViewById(R.id.bt_state_free);
		addDirectionButton = (ImageView)this.findViewById(R.id.img_adddirection);
		addBoxView = (ImageView)this.findViewById(R.id.img_addbox_number);
		
		recipientInput = (EditText)this.findViewById(R.id.et_apply_recipients);
		phoneInput = (EditText)this.findViewById(R.id.et_apply_phonenumber);
		addressInput = (EditText)this.findViewById(R.id.et_apply_address);
		boxInput = (EditText)this.findViewById(R.id.et_apply_boxnumber);
	}
	
	private void bindListeners() {
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		rightHeadView.setOnClickListener(this);
		addDirectionButton.setOnClickListener(this);
		addBoxView.setOnClickListener(this);
	}

	protected void fillTexts() {
		titleView.setText("商家入驻");
		rightHeadView.setText("安装");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.img_adddirection:
			// Type 2 gives the second dialog style. The dialog is built first, handed to the
			// picker with CityPickListener, and shown only after that setup.
			dialog = createDialog(2, R.layout.popupwindow_city);
			CityPicker cCityPicker = new CityPicker(this, dialog);
			cCityPicker.initialize(new CityPickListener(this));
			dialog.show();
			break;
		case R.id.img_addbox_number:
			dialog = createDialog(2, R.layout.dialog_percent);
			PercentDialog cPercentPicker = new PercentDialog(this, dialog);
			cPercentPicker.show(new BoxNumberPickListener(this));
			dialog.show();
			break;
		case R.id.bt_state_free:
			if(validateForm()) {
				// setContentView comes after show() because an AlertDialog builds its own layout
				// when first shown, which would replace a view set earlier.
				alertDialog = new AlertDialog.Builder(this).create();
				Window dialogWindow = alertDialog.getWindow();
				dialogWindow.setBackgroundDrawableResource(R.drawable.bt_background);
				View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_freebox, null);
				alertDialog.show();
				alertDialog.setContentView(dialogView);
				
				// dialog width is 75% of the screen width
				Display display = getWindowManager().getDefaultDisplay();
				WindowManager.LayoutParams p = dialogWindow.getAttributes();
				// For example, a 1080 px wide display gives a dialog 810 px wide.
				p.width = (int) (display.getWidth() * 0.75);
				dialogWindow.setAttributes(p);
				TextView bottomButton = (TextView) dialogView.findViewById(R.id.tv_dialog_bottom);
				bottomButton.setOnClickListener(new FreeBoxDialogClickListener(this));
			}
			break;
		case R.id.include_left_head:
			finish();
			break;
		default:
			break;
		}
	}
	
	private boolean validateForm() {
		// Same rule as the first step: the first empty field in form order gets a long toast and
		// ends the check.
		if(recipientInput.getText().toString().equals("")) {
			Toast.makeText(this,"请填写收件人",Toast.LENGTH_LONG).show();
			return false;
		} else if(phoneInput.getText().toString().equals("")) {
			Toast.makeText(this,"请输入联系电话",Toast.LENGTH_LONG).show();
			return false;
		} else if(addressInput.getText().toString().equals("")) {
			Toast.makeText(this,"请填写收件地址",Toast.LENGTH_LONG).show();
			return false;
		} else if(boxInput.getText().toString().equals("")) {
			Toast.makeText(this,"请选择盒子数量",Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	public final Dialog createDialog(int type, int xmlFile) {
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
	
	void submitOrder() {
		// Without a session token nothing is sent; the user only sees a prompt to log in.
		if(userSession.getUserToken() == null) {
			Toast.makeText(this, "请登录", Toast.LENGTH_LONG).show();
		} else {
			userToken = userSession.getUserToken();
			// bussModel must be non-null here. Its fields are sent with the token's user id, the
			// token, the device id and the recipient's data; the business has no id yet. On
			// success the submitted data is shown on the auditing screen.
			String leaveMsg = phoneInput.getText().toString() + " " + addressInput.getText().toString()
					+ " " + boxInput.getText().toString();
			networkApi.submitBussiness(userToken.getUserId(), null, userToken.getToken(), AppUtils.getDeviceId(HJFreeApplyBoxActivity.this),
					recipientInput.getText().toString(), bussModel.getIndustry(), bussModel.getBussinessName(),
					bussModel.getPhoneNumber(), leaveMsg, bussModel.getLicenseNumber(),
					new TypeReference<StringResponse>() {
					}, new ResultCallback<StringResponse>() {
						@Override
						public void onSuccess2(String method, StringResponse response) {
							Intent intent = new Intent(HJFreeApplyBoxActivity.this, HJAuditingActivity.class);
							intent.putExtra("bussModel", bussModel);
							intent.putExtra("bitmap", photo);
							// HJAuditingActivity.loadData reads these four keys from getExtras to
							// fill its fields.
							intent.putExtra("bussinessName", bussModel.getBussinessName());
							intent.putExtra("phoneNumber", bussModel.getPhoneNumber());
							intent.putExtra("category", bussModel.getIndustry());
							intent.putExtra("licenseNumber", bussModel.getLicenseNumber());
							startActivity(intent);
							// Finishing removes the form from the back stack, so back from the
							// auditing screen does not return here.
							finish();
						}

						@Override
						public void onFailure2(HttpException e, String msg) {
							// On failure the form and its input stay as they are, so the user can
							// try again.
							Toast.makeText(HJFreeApplyBoxActivity.this, "提交失败，请稍后重试", Toast.LENGTH_LONG).show();
						}
					});
		}
	}
}
