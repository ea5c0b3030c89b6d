/*
 * Shows the detail of one shop promotion: loadData reads the shop id and a serialized
 * BusinessPromotion from the intent, and loadDetail requests the full record using that
 * promotion's id and type. The success callback fills the name, type, rule, date range and target
 * audience fields, and either callback closes the loading dialog.
 */
package com.calrezo.module.merchant.promotemanage.activity;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.HJLoadingDialog;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.BusinessPromotion;
import com.calrezo.service.networkservice.httpmodel.FindBusinessPromotionDetailResponse;
import com.calrezo.service.networkservice.httpmodel.Promotion;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class HJPromoteDetailActivity extends HJModulBaseActivity {
	private TextView nameText;
	private TextView typeText;
	private TextView ruleText;
	private TextView timeText;
	private TextView objectText;

	private ImageView backButton;
	private TextView titleText;
	private String businessId;
	private String token;
	private String userId;
	/**
	 * Full record from the detail response; the intent's businessPromotion only supplies the id
	 * and type for the request.
	 */
	private Promotion promotion;
	private BusinessPromotion businessPromotion;
	private AppPrefs commonHelper = AppPrefs.getInstance();
	/**
	 * Set to null after dismissal so it is dismissed at most once.
	 */
	private HJLoadingDialog loadingDialog = null;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_hjpromote_detail);
		loadingDialog = new HJLoadingDialog(this);
		titleText = (TextView) findViewById(R.id.include_tx_title);
		backButton = (ImageView) findViewById(R.id.include_img_back);
		nameText = (TextView) findViewById(R.id.tx_promote_name);
		typeText = (TextView) findViewById(R.id.tx_promote_type);
		ruleText = (TextView) findViewById(R.id.tx_promote_rule);
		timeText = (TextView) findViewById(R.id.tx_promote_time);
		objectText = (TextView) findViewById(R.id.tx_promote_object);
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		titleText.setText("促销详情");
		businessId = getIntent().getStringExtra("businessId");
		// loadDetail reads getId and getType from this object, so the screen needs the extra to be
		// present.
		businessPromotion = (BusinessPromotion) getIntent().getSerializableExtra("businessPromotion");
		loadDetail();
	}

	@Override
	protected void handleClick(View v) {
		switch (v.getId()) {
		case R.id.include_img_back:
			finish();
			break;
		default:
			break;
		}
	}


	private void loadDetail() {
		// Without a stored token, userId and token stay null and are sent as null.
		if (commonHelper.getUserToken(this) != null) {
			userId = commonHelper.getUserToken(this).getUserId();
			token = commonHelper.getUserToken(this).getToken();
		}
		networkApi.findBusinessPromotionDetail(userId, token, businessId,businessPromotion.getId(),businessPromotion.getType(),AppUtils.getTimestamp(),AppUtils.getDeviceId(this), new TypeReference<FindBusinessPromotionDetailResponse>() {
		}, new NetworkApi.ResultCallback<FindBusinessPromotionDetailResponse>() {
			@Override
			public void onSuccess2(String tag, FindBusinessPromotionDetailResponse response) {
				promotion=response.getBody();
				nameText.setText(AppUtils.toDisplayText(promotion.getTitle()));
				// Type codes 0 to 3 map to the four labels; any other value leaves the type field
				// as the layout set it.
				if (promotion.getType()==0)
					typeText.setText("优惠促销");
				else if (promotion.getType()==1)
					typeText.setText("减免券");
				else if (promotion.getType()==2)
					typeText.setText("折扣券");
				else if (promotion.getType()==3)
					typeText.setText("免费券");
				// Scrolling movement lets long rule text scroll inside its view.
				ruleText.setMovementMethod(new ScrollingMovementMethod());
				ruleText.setText(AppUtils.toDisplayText(promotion.getContent()));
				// Both dates go through AppUtils.formatDate and are joined with "至".
				timeText.setText(AppUtils.formatDate(promotion.getBeginDate())+"至"+AppUtils.formatDate(promotion.getEndDate()));
				if (promotion.getTags() != null) {
					List<String> tempTags = promotion.getTags();
					StringBuffer sb = new StringBuffer();
					StringBuffer tags = new StringBuffer();
					String tempObject=null;
					// The audience is the first tag that is "新客户", "老客户" or "潜在客户"; the pre-check
					// guarantees the loop finds one, and with no such tag, an empty list included,
					// it defaults to "潜在客户". Null tags leave the field unchanged.
					if (tempTags.size() > 0&&(tempTags.contains("新客户")||tempTags.contains("老客户")||tempTags.contains("潜在客户"))) {
						for (int i = 0; i < tempTags.size(); i++) {
							if (tempTags.get(i).equals("新客户")
									|| tempTags.get(i).equals("老客户")
									|| tempTags.get(i).equals("潜在客户")) {

								tempObject=tempTags.get(i);
								break;
							}
						}

					} else {
						tempObject="潜在客户";
					}
					objectText.setText(tempObject);
				}
				// Closed only after every field is filled.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
			@Override
			public void onFailure2(HttpException error, String content) {
				// On failure the fields keep their layout values; only the dialog is closed.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		});
	}
}
