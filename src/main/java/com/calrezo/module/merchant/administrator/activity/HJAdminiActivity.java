/*
 * Shows which phone number administers a business and lets the user start changing it. The
 * starting Intent gives `businessId`, `roleId`, `businessName`, `userId` and `userPhone`. The name
 * line shows `userPhone` when present and otherwise fetches the number for `userId` through
 * `networkApi.findPhoneById`. When the logged-in user's id matches `userId`, the owner tag and
 * that user's avatar appear. The edit button opens `HJAddadminActivity` for a result, and a
 * `RESULT_OK` reply closes this screen as well.
 */
package com.calrezo.module.merchant.administrator.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.common.HJBaseActivity;
import com.calrezo.common.helper.userhelper.HJUserFactory;
import com.calrezo.main.R;
import com.calrezo.main.util.HJLoadingDialog;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.service.networkservice.NetworkApi.ResultCallback;
import com.calrezo.service.networkservice.httpmodel.StringResponse;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.Logger;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

public class HJAdminiActivity extends HJBaseActivity implements
		View.OnClickListener {

	private static final String TAG = "HJAdminiActivity";
	private ImageView backButton = null, photoView;
	private TextView nameView, editButton, ownerTagView;
	private TextView titleView = null;
	private AppPrefs userHelper = AppPrefs.getInstance();
	private String businessId, token, roleId, businessName;
	private String userId;
	private AppSession imageCache = AppSession.getInstance();
	private HJLoadingDialog loadingDialog = null;
	private String userPhone = null;

	@Override
	protected void initContent() {
		setContentView(R.layout.activity_admini_list);
		initViews();
		bindListeners();
	}

	private void initViews() {
		businessId = getIntent().getStringExtra("businessId");
		roleId = getIntent().getStringExtra("roleId");
		businessName = getIntent().getStringExtra("businessName");
		userId = getIntent().getStringExtra("userId");
		userPhone = getIntent().getStringExtra("userPhone");
		Logger.debug(TAG, "mUserPhone == " + userPhone);
		titleView = (TextView) findViewById(R.id.include_tx_title);
		backButton = (ImageView) findViewById(R.id.include_img_back);
		((TextView) (findViewById(R.id.tx_businessname_suoyouzhe)))
				.setText("您正在维护“" + businessName + "”的管理员");

		photoView = (ImageView) findViewById(R.id.img_photo_suoyouzhe);
		nameView = (TextView) findViewById(R.id.tv_name_suoyouzhe);
		editButton = (TextView) findViewById(R.id.tx_admin_edit);
		ownerTagView = (TextView) findViewById(R.id.tv_tag_suoyouzhe);

		if(userPhone != null && !userPhone.equals("")){
			nameView.setText(userPhone);
		} else {
			loadOwnerName();
		}

		titleView.setText("管理者");
		// Checks `getUserToken` for null first so `getUserId` is never called when no one is
		// logged in.
		if (userHelper.getUserToken(HJAdminiActivity.this) != null
				&& userHelper.getUserToken(HJAdminiActivity.this).getUserId()
						.equals(userId)) {
			ownerTagView.setVisibility(View.VISIBLE);
			String avatarUrl = HJUserFactory
					.createUserHelper(HJAdminiActivity.this).getHeadImageUrl();

			if (avatarUrl != null && !avatarUrl.equals("")) {

				// Reuses a bitmap already held in `AppSession`; otherwise `BitmapUtils` loads the
				// URL and shows `img_user_photo1` if the load fails. A null or empty URL leaves
				// the photo view as the layout set it.
				if (imageCache.getAvatar() == null) {
					BitmapUtils bitmapUtils = AppUtils.getBitmapUtils(this);
					bitmapUtils.configDefaultLoadFailedImage(R.mipmap.img_user_photo1);
					bitmapUtils.display(photoView, avatarUrl);
				} else {
					photoView.setImageBitmap(imageCache.getAvatar());
				}
			}
		} else {
			photoView.setImageResource(R.mipmap.img_user_photo1);
			ownerTagView.setVisibility(View.GONE);
		}

		// The edit button's wording follows the same `roleId` split as `HJAddadminActivity`, and
		// `roleId` must be present because `equals` is called on it.
		if (roleId.equals("0") || roleId.equals("1")) {
			editButton.setText("转让");
		} else if (roleId.equals("3")) {
			editButton.setText("修改");
		}

	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.tx_admin_edit:
			// Passes on the three extras that `HJAddadminActivity` reads; `onActivityResult`
			// matches request code 100.
			Intent intent = new Intent(this, HJAddadminActivity.class);
			intent.putExtra("businessId", businessId);
			intent.putExtra("businessName", businessName);
			intent.putExtra("roleId", roleId);
			startActivityForResult(intent, 100);

			break;
		case R.id.include_img_back:
			this.finish();

			break;

		default:

			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only the edit screen's success result closes this one. Leaving that screen by back press
		// returns `RESULT_CANCELED` and keeps this screen open.
		if(requestCode == 100  && resultCode == RESULT_OK){
			this.finish();
		}
	}

	/**
	 * Fetches the phone for `userId` with the stored token. Without a login it shows a toast and
	 * leaves the name view unset. On success the reply body goes straight into the name view; on
	 * failure only the loading dialog is closed.
	 */
	private void loadOwnerName() {
		if (userHelper.getUserToken(this) != null) {
			token = userHelper.getUserToken(HJAdminiActivity.this)
					.getToken();
		} else {
			ToastUtil.showErrorToast(HJAdminiActivity.this, "请登录");
			return;
		}
		loadingDialog = new HJLoadingDialog(HJAdminiActivity.this);
		networkApi.findPhoneById(userId, token,
				new TypeReference<StringResponse>() {
				}, new ResultCallback<StringResponse>() {
					@Override
					public void onSuccess2(String s, StringResponse response) {
						AppUtils.dismissLoadingDialog(HJAdminiActivity.this,
								loadingDialog);
						nameView.setText(response.getBody());
					}

					@Override
					public void onFailure2(HttpException error, String msg) {
						AppUtils.dismissLoadingDialog(HJAdminiActivity.this,
								loadingDialog);
					}
				});
	}
}
