/*
 * Lets an administrator enter a phone number and hand the business's administrator rights to it.
 * The `roleId` extra chooses the title and the success wording: "0" or "1" gives one set, "3" the
 * other. The starting Intent also supplies `businessId` and `businessName`. The header's confirm
 * button opens a confirmation dialog through `DeleteDialog`, and its submit sends the number
 * through `submitAdmin` to `networkApi.changeSuperAdmin`. On a true reply the activity returns
 * `RESULT_OK` and closes, and a watcher on the phone field shows the clear button only while the
 * field holds text.
 */
package com.calrezo.module.merchant.administrator.activity;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.HJLoadingDialog;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.merchant.bussmanage.util.DeleteDialog;
import com.calrezo.module.merchant.promotemanage.util.HJCenterTextView;
import com.calrezo.service.networkservice.NetworkApi.ResultCallback;
import com.calrezo.service.networkservice.httpmodel.BooleanResponse;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

public class HJAddadminActivity extends HJModulBaseActivity {
	private static final String TAG = "HJAddadminActivity";

	private EditText phoneEdit;
	private ImageView backButton, clearButton;
	private TextView titleView2, rightHeadView;
	private Intent intent = null;
	private AppPrefs userHelper = AppPrefs.getInstance();
	private String userId, token;
	private String businessId;
	private String businessName;
	private String roleId;
	/**
	 * Filled in when `DeleteDialog` reports its dialog through `onDialogCreated`; the transfer
	 * dialog's submit handler dismisses the dialog through this field.
	 */
	private AlertDialog transferDialog;
	private AlertDialog modifyDialog;
	private HJLoadingDialog loadingDialog = null;
	private HJCenterTextView transferTextView;
	private HJCenterTextView modifyTextView;

	/**
	 * Looks up the views that `initListeners` and `loadData` use, so it has to run before either
	 * of them.
	 */
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_add_admin);
		phoneEdit = (EditText) findViewById(R.id.et_add_admin);
		clearButton = (ImageView) findViewById(R.id.next);
		backButton = (ImageView) findViewById(R.id.include_left_head);
		rightHeadView = (TextView) findViewById(R.id.include_right_head);
		titleView2 = (TextView) findViewById(R.id.include_title_head);

	}

	@Override
	protected void initListeners() {
		phoneEdit.addTextChangedListener(new PhoneTextWatcher());
		clearButton.setOnClickListener(this);
		rightHeadView.setOnClickListener(this);
		backButton.setOnClickListener(this);

	}

	/**
	 * Reads the extras from the starting Intent. `roleId` must be present because `equals` is
	 * called on it directly. A `roleId` other than "0", "1" or "3" leaves the title as the layout
	 * set it.
	 */
	@Override
	protected void loadData() {
		intent = getIntent();
		roleId = intent.getStringExtra("roleId");
		businessName = getIntent().getStringExtra("businessName");
		businessId = getIntent().getStringExtra("businessId");

		if (roleId.equals("0") || roleId.equals("1")) {
			titleView2.setText("转让管理员");

		} else if (roleId.equals("3")) {

			titleView2.setText("修改管理员");
		}
		rightHeadView.setText("确定");

	}

	/**
	 * Routes header and clear-button clicks. The clear button empties the field, and the watcher
	 * then hides the button. The left header closes the screen, and the right header starts the
	 * confirmation flow.
	 */
	@Override
	protected void handleClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			phoneEdit.setText("");
			break;
		case R.id.include_left_head:
			this.finish();
			break;
		case R.id.include_right_head:

			// An empty field shows an error toast. A non-empty one opens a confirmation dialog
			// whose wording depends on `roleId`; any other `roleId` does nothing.
			if (phoneEdit.getText().toString() != null
					&& !phoneEdit.getText().toString().equals("")) {
				if (roleId.equals("0") || roleId.equals("1")) {

					DeleteDialog.showDeleteDialog(HJAddadminActivity.this,
							false, new DeleteDialog.DeleteDialogCallback() {

								@Override
								public void onContentViewReady(
										HJCenterTextView textView) {
									transferTextView = textView;
									// The message is built from `businessName` and the number in
									// the field at the moment the dialog content is ready.
									textView.setText("您确定要将“" + businessName
											+ "”的管理员权限转让给号码为"
											+ phoneEdit.getText().toString()
											+ "的手机吗？");
								}

								@Override
								public void onDialogCreated(AlertDialog dialog) {
									transferDialog = dialog;
								}

								@Override
								public void onSubmit() {
									// Dismisses before submitting. The number is read from the
									// field again, so it is whatever text is there when the user
									// confirms.
									transferDialog.dismiss();
									submitAdmin(phoneEdit.getText().toString());
								}

								@Override
								public void onCheckedChange(boolean isChecked) {
								}
							});


				} else if (roleId.equals("3")) {

					if (phoneEdit.getText().toString() != null
							&& !phoneEdit.getText().toString().equals("")) {

						DeleteDialog.showDeleteDialog(HJAddadminActivity.this,
								false, new DeleteDialog.DeleteDialogCallback() {

									@Override
									public void onContentViewReady(
											HJCenterTextView textView) {
										modifyTextView = textView;
										textView.setText("您确定要将“"
												+ businessName
												+ "”的管理员权限修改为号码"
												+ phoneEdit.getText().toString()
												+ "的手机吗？");

									}

									@Override
									public void onDialogCreated(
											AlertDialog dialog) {
										// Filled in when `DeleteDialog` reports its dialog; the
										// modify dialog's submit handler dismisses the dialog
										// through this field.
										modifyDialog = dialog;
									}

									@Override
									public void onSubmit() {
										modifyDialog.dismiss();
										submitAdmin(phoneEdit.getText()
												.toString());
									}

									@Override
									public void onCheckedChange(
											boolean isChecked) {
									}
								});


					} else {
						ToastUtil.showErrorToast(HJAddadminActivity.this,
								"号码不能为空");
					}

				}

			} else {

				ToastUtil.showErrorToast(this, "号码不能为空");
			}

			break;
		default:
			break;

		}

	}

	/**
	 * Needs a stored login token: without one it shows a login toast and sends nothing. The
	 * request carries the user id and token from that token, plus `businessId`, the entered phone,
	 * and the device IP address and MAC id from `AppUtils`.
	 */
	private void submitAdmin(String phone) {
		if (userHelper.getUserToken(this) != null) {
			userId = userHelper.getUserToken(HJAddadminActivity.this)
					.getUserId();
			token = userHelper.getUserToken(HJAddadminActivity.this).getToken();
		} else {
			ToastUtil.showErrorToast(HJAddadminActivity.this, "请登录");
			return;
		}
		// A new loading dialog is created for each request, and both callbacks dismiss it before
		// doing anything else.
		loadingDialog = new HJLoadingDialog(HJAddadminActivity.this);
		networkApi.changeSuperAdmin(userId, businessId, token, phone,
				AppUtils.getIpAddress(),
				AppUtils.getMacId(), 
				new TypeReference<BooleanResponse>() {

				}, new ResultCallback<BooleanResponse>() {
					@Override
					public void onSuccess2(String s, BooleanResponse response) {
						AppUtils.dismissLoadingDialog(HJAddadminActivity.this,
								loadingDialog);
						// A reply whose body is false means the change was refused; the screen
						// stays open.
						if (!response.getBody()) {
							ToastUtil.showErrorToast(HJAddadminActivity.this, "操作失败，请稍后重试");
							return;
						}
						// Returning the starting Intent with `RESULT_OK` tells the screen that
						// started this one for a result that the change went through, so it can
						// close too.
						HJAddadminActivity.this.setResult(RESULT_OK,
								getIntent());
						if (roleId.equals("0") || roleId.equals("1")) {
							ToastUtil.showToast(HJAddadminActivity.this, "转让成功");

						} else if (roleId.equals("3")) {

							ToastUtil.showToast(HJAddadminActivity.this, "修改成功");

						}

						HJAddadminActivity.this.finish();

					}

					@Override
					public void onFailure2(HttpException error, String msg) {
						AppUtils.dismissLoadingDialog(HJAddadminActivity.this,
								loadingDialog);
					}
				});

	}

	/**
	 * Ties the clear button's visibility to the field: visible for any text, `INVISIBLE` (still
	 * taking its space) when the field is empty.
	 */
	class PhoneTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!TextUtils.isEmpty(s)) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
}
