/*
 * Runs the first registration step: the user enters a phone number, and the register button is
 * enabled only while the agreement box is checked. The button's look and enabled state change in
 * two places, the phone TextWatcher and the agreement layout's click handler, and both combine the
 * 11-character rule with the box's checked state. A register click checks the number, then calls
 * validatePhoneNumber with purpose "register". Error code "1" leads to a message-code request, and
 * if that request succeeds, HJRegisterNextActivity opens for request code 101 with the phone
 * number as an extra. When that screen returns result code 101, this one returns result 100 to its
 * caller and closes.
 */
package com.calrezo.module.userInfo.activity.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.merchant.bussmanage.activity.HJBoxIntroduceActivity;
import com.calrezo.module.userInfo.activity.util.HJProgressDialog;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.StringResponse;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.Logger;
import com.calrezo.tools.PermissionHelper;
import com.calrezo.view.HJMsgCodeButton;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

/**
 * @pro:注册界面
 */
public class HJRegisterActivity extends HJModulBaseActivity{

	private static final String logTag = "HJRegisterActivity";

	private HJProgressDialog progressDialog;

	/**
	 * 返回键
	 */
	private ImageView headLeftImage;

	/**
	 * 勾选协议按钮
	 */
	private LinearLayout agreementLayout;

	/**
	 * 勾选协议框
	 */
	private CheckBox agreementCheckBox;

	/**
	 * 注册按钮
	 */
	private Button registerButton;

	/**
	 * 协议说明
	 */
	private TextView protocolTextView;

	/**
	 * 手机号
	 */
	private EditText phoneEdit;

	private String phone;

	/**
	 * 短信相关权限
	 */
	private String[] permissions = {"android.permission.SEND_SMS", "android.permission.RECEIVE_SMS",
			"android.permission.READ_SMS"};

	/**
	 * The request code onRequestPermissionsResult answers; it ignores other codes.
	 */
	private static final int REQUEST_CODE_PERMISSION = 100;

	private PermissionHelper permissionHelper = PermissionHelper.getInstance();

	private HJMsgCodeButton msgCodeButton = null;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_register);
		headLeftImage = (ImageView) findViewById(R.id.img_head_left);
		phoneEdit = (EditText) findViewById(R.id.edit_phone_number);
		registerButton = (Button) findViewById(R.id.btn_register_1);
		agreementCheckBox = (CheckBox) findViewById(R.id.xieyi);//checkBox默认是选中的状态
		agreementCheckBox.setChecked(true);
		registerButton.setEnabled(true);
		agreementCheckBox.setBackgroundResource(R.mipmap.check_true);
		agreementLayout = (LinearLayout) findViewById(R.id.lin_agreement);
		protocolTextView = (TextView) findViewById(R.id.textView2);
		registerButton.setBackgroundResource(R.drawable.bt_no_agreement);
		registerButton.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
		// Ends disabled even though the box is checked; the watcher or the agreement click enables
		// it once the phone field reaches 11 characters.
		registerButton.setEnabled(false);
		//抽取一个类   封装了短信验证
		msgCodeButton = new HJMsgCodeButton(HJRegisterActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initListeners() {
		headLeftImage.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		agreementLayout.setOnClickListener(this);
		protocolTextView.setOnClickListener(this);
		phoneEdit.addTextChangedListener(phoneTextWatcher);//输入框添加手机号的监听
	}

	@Override
	protected void loadData() {

	}

	/**
	 * 用户名输入框的监听事件
	 */
	private TextWatcher phoneTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {


		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//使按钮显示类型
			if (s.length() < 11) {
				registerButton.setBackgroundResource(R.drawable.bt_no_agreement);
				registerButton.setTextColor(ContextCompat.getColor(HJRegisterActivity.this, R.color.colorWhite));
				registerButton.setEnabled(false);
			} else {
				// With 11 or more characters, the button is enabled only while the box is checked.
				// If the box is unchecked, the state stays as the agreement click left it, which
				// is disabled.
				if (agreementCheckBox.isChecked()) {
					registerButton.setBackgroundResource(R.drawable.bt_background_login);
					registerButton.setTextColor(ContextCompat.getColor(HJRegisterActivity.this, R.color.colorWhite));
					registerButton.setEnabled(true);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void handleClick(View v) {

		switch (v.getId()) {
			case R.id.img_head_left:
				finish();
				break;
			case R.id.textView2:
				Bundle boxBundle = new Bundle();
				// The introduce screen receives the int 3 under the key "webUrl".
				boxBundle.putInt("webUrl", 3);
				startTargetActivity(boxBundle, HJBoxIntroduceActivity.class);
				break;
			case R.id.btn_register_1:
				// Same ordered checks as the login screen: empty first, then not starting with
				// "1". With the box unchecked, a valid number does nothing.
				if (phoneEdit.getText().toString()
						.equals("")) {
					ToastUtil.showErrorToast(HJRegisterActivity.this, "手机号不能为空");
				} else if (!phoneEdit.getText().toString().startsWith("1")) {
					ToastUtil.showErrorToast(HJRegisterActivity.this, "手机号输入错误，请重新输入");
				} else {
					if (agreementCheckBox.isChecked()) {
						progressDialog = new HJProgressDialog(this);
						progressDialog.setMessage("正在检验手机号");
						progressDialog.show();
						verifyPhone();
						registerButton.setEnabled(false);
					}
				}
				break;
			case R.id.lin_agreement:
				// The checkbox image is swapped by hand alongside setChecked. Unchecking always
				// disables the button. Re-checking enables it only if the phone field already
				// holds at least 11 characters: 11 typed digits give an enabled button, while 10
				// digits leave it disabled.
				if (agreementCheckBox.isChecked()) {
					agreementCheckBox.setBackgroundResource(R.mipmap.check_false);
					agreementCheckBox.setChecked(false);
					registerButton.setBackgroundResource(R.drawable.bt_no_agreement);
					registerButton.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
					registerButton.setEnabled(false);//不可点击
				} else {
					agreementCheckBox.setBackgroundResource(R.mipmap.check_true);
					agreementCheckBox.setChecked(true);
					if (phoneEdit.getText().length() < 11) {
						registerButton.setBackgroundResource(R.drawable.bt_no_agreement);
						registerButton.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
						registerButton.setEnabled(false);
					} else {
						registerButton.setBackgroundResource(R.drawable.bt_background_login);
						registerButton.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
						registerButton.setEnabled(true);
					}
				}
				break;
		}
	}

	/**
	 * 校验手机号码
	 */
	private void verifyPhone() {

		// Stores the number in the field that the nested callbacks read and that is sent on to the
		// next screen.
		phone = phoneEdit.getText().toString();
		networkApi.validatePhoneNumber(phone, "register", new TypeReference<StringResponse>() {
		}, new NetworkApi.ResultCallback<StringResponse>() {

			@Override
			public void onSuccess2(String returnResult, StringResponse response) {
				if (response != null) {
					// Here "1" is the result that lets registration proceed, so a message code is
					// requested for the number and the device id. Any other code shows the
					// server's error message. A null response only resets the dialog and the
					// button, with no toast.
					if (response.getErrorCode().equals("1")) {
						networkApi.getMsgCode(phone, AppUtils.getDeviceId(HJRegisterActivity.this), new TypeReference<StringResponse>() {
						}, new NetworkApi.ResultCallback<StringResponse>() {
							@Override
							public void onSuccess2(String returnResult, StringResponse response) {
								Bundle bundle = new Bundle();
								bundle.putString("phone", phone);
								Intent it = new Intent(HJRegisterActivity.this,HJRegisterNextActivity.class);
								it.putExtras(bundle);
								// Request code 101; onActivityResult reacts to the result code 101
								// that the next screen returns.
								HJRegisterActivity.this.startActivityForResult(it, 101);
								registerButton.setEnabled(true);
								progressDialog.dismiss();
							}

							@Override
							public void onFailure2(HttpException error, String msg) {
								registerButton.setEnabled(true);
								progressDialog.dismiss();
							}
						});
					} else {
						ToastUtil.showErrorToast(HJRegisterActivity.this, response.getErrorMsg());
						progressDialog.dismiss();
						registerButton.setEnabled(true);
					}
				} else {
					progressDialog.dismiss();
					registerButton.setEnabled(true);
				}
			}

			@Override
			public void onFailure2(HttpException error, String msg) {
				registerButton.setEnabled(true);
				progressDialog.dismiss();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked, and an empty array counts as denied. When
		// permission is granted, the same verification as a register click starts; a denial is
		// only logged.
		boolean isReadPhoneState = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		switch (requestCode) {
			case REQUEST_CODE_PERMISSION:
				if (isReadPhoneState) {
					Logger.log(logTag, "*******6.0回调********");
					progressDialog = new HJProgressDialog(this);
					progressDialog.setMessage("正在检验号码");
					progressDialog.show();
					verifyPhone();
					// 防止连续点击
					registerButton.setEnabled(false);
				} else {
					Logger.log(logTag, "*******6.0拒绝********");
				}
				break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes completion up the chain: result 101 from the next step becomes result 100 for the
		// caller. The login screen starts this one for a result, so it then closes as well.
		if (resultCode == 101) {
			setResult(100);
			finish();
			Log.i("关闭", "------注册下一步界面的start----关闭---");
		}
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		Log.i("关闭", "------注册下一步界面的destory----关闭---");
	}
	
}
