/*
 * Lists the merchants fetched with the stored user id and token, filters them by name as the user
 * types, and handles the result returned by a signing screen. loadBusinesses puts the full list
 * into businesses and creates or refreshes the adapter. filterBusinesses copies matches into
 * filteredBusinesses and swaps that list into the same adapter, so the rows shown are whichever
 * list was set last. keyword is shared by the text watcher and the network callbacks, which drop
 * any response whose query no longer equals it. onActivityResult turns a returned code into either
 * a contract-signing request or a login-submission screen.
 */
package com.calrezo.module.merchant.bussmanage.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.HJBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.HJLoadingDialog;
import com.calrezo.module.merchant.bussmanage.adapter.BussverifyAdapter;
import com.calrezo.view.PromoteDialogs;
import com.calrezo.module.userInfo.activity.activity.HJSubmitLoginActivity;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.BusinessVO;
import com.calrezo.service.networkservice.httpmodel.FindBusinessListResponse;
import com.calrezo.service.networkservice.httpmodel.StringResponse;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJEditText;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class HJBussVerifyActivity extends HJBaseActivity {

	private static final String LOG_TAG = "HJBussVerifyActivity==";

	// 搜索关键字
	private String keyword = "";

	private ImageView backImage;
	private TextView titleText;
	private ListView businessListView;
	private Button verifyButton;
	/**
	 * Full, unfiltered result of the last accepted fetch; filterBusinesses searches only this
	 * list, never the filtered one.
	 */
	private List<BusinessVO> businesses;
	private String userId;
	private String token;
	/**
	 * Created on the first non-empty fetch and reused afterwards; filterBusinesses relies on it
	 * existing whenever businesses has entries.
	 */
	private BussverifyAdapter adapter;
	private BitmapUtils bitmapUtils;
	// 无信息提示条
	private HJLoadFailImageView loadFailView;
	private HJEditText searchEdit;
	private ImageView clearSearchImage;
	private TextView searchText;
	private RelativeLayout layout;
	// 搜索结果列表
	private List<BusinessVO> filteredBusinesses = new ArrayList<BusinessVO>();
	/**
	 * onActivityResult acts on this request code only, and only together with result code 222.
	 */
	public static final int SIGN_REQUEST_CODE = 200;

	private AppPrefs appPrefs = AppPrefs.getInstance();
	private AlertDialog dialog;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 获得当前得到焦点的View
		boolean ret = false;
		// The keyboard check runs only on ACTION_DOWN and before normal dispatch, so a tap outside
		// the search box hides the keyboard and still reaches the tapped view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchOutside(searchEdit, event)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && v != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			ret = super.dispatchTouchEvent(event);
		} else {
			if (getWindow().superDispatchTouchEvent(event)) {
				ret = true;
			} else {
				ret = onTouchEvent(event);
			}
		}

		return ret;
	}

	/**
	 * 判断当前点击的是否为输入框,如果不是输入框,就需要将键盘隐藏
	 */
	public boolean isTouchOutside(View v, MotionEvent event) {
		// Returns true only when v is an EditText and the touch lies outside its rectangle; a null
		// or non-EditText view yields false. Example: a box at (20, 100) sized 300x50 spans x
		// 20–320 and y 100–150, so a touch at (10, 120) returns true and one at (50, 120) returns
		// false. Points on the edges count as outside because the comparisons are strict.
		boolean ret = false;
		if (v != null && (v instanceof EditText)) {
			int[] location = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(location);
			// The activity-level event carries window coordinates, which is why the box is located
			// with getLocationInWindow rather than its parent offsets.
			int left = location[0];
			int top = location[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			ret = true;
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 当操作的是编辑框的时候,就不用隐藏键盘了
				ret = false;
			}
		}
		return ret;
	}

	@Override
	protected void initContent() {
		setContentView(R.layout.activity_hjbuss_verify);
		// Order matters: the dialog must exist before loadBusinesses can dismiss it, views must be
		// bound before initData writes to them and starts the first fetch, and listeners are
		// attached last.
		loadingDialog = new HJLoadingDialog(this);
		bindViews();
		initData();
		bindListeners();
	}

	/**
	 * Cleared by the first onResume, which does not fetch; every later resume reloads the list
	 * with an empty query.
	 */
	private boolean firstResume = true;
	private HJLoadingDialog loadingDialog = null;

	/** resume状态 */
	@Override
	protected void onResume() {
		super.onResume();

		if (!firstResume) {
			// The reload always sends an empty query; if the search box holds text at that moment,
			// the response's query differs from keyword and both callbacks ignore it.
			loadBusinesses("");
		} else {
			firstResume = false;
		}
	}

	private void bindViews() {
		bitmapUtils = AppUtils.getBitmapUtils(this);
		backImage = (ImageView) findViewById(R.id.include_img_back);
		titleText = (TextView) findViewById(R.id.include_tx_title);
		verifyButton = (Button) findViewById(R.id.btn_bussverify);
		businessListView = (ListView) findViewById(R.id.list_bussverify);
		businessListView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
		loadFailView = (HJLoadFailImageView) findViewById(R.id.shop_fail);
		searchEdit = (HJEditText) findViewById(R.id.exit_search);
		clearSearchImage = (ImageView) findViewById(R.id.img_clear_search);
		searchText = (TextView) findViewById(R.id.tx_search);
		layout = (RelativeLayout) findViewById(R.id.layout_business_verify);
	}

	private void initData() {
		titleText.setText("商家管理");

		// Covers text present at startup; afterwards the text watcher keeps the clear icon's
		// visibility in step with the box.
		if (searchEdit.getText().toString().equals("")) {
			clearSearchImage.setVisibility(View.INVISIBLE);
		} else {
			clearSearchImage.setVisibility(View.VISIBLE);
		}

		loadBusinesses("");
	}

	/**
	 * 绑定事件
	 */
	private void bindListeners() {

		// 跳转上一页
		backImage.setOnClickListener(clickListener);

		// 跳转到添加商家界面
		verifyButton.setOnClickListener(clickListener);

		clearSearchImage.setOnClickListener(clickListener);
		searchText.setOnClickListener(clickListener);

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// keyword is updated before filtering, so a response still in flight for an older
				// query fails the equality check in loadBusinesses and is dropped.
				keyword = s.toString();
				if (keyword.equals("")) {
					// 将清除图标设置成隐藏状态
					clearSearchImage.setVisibility(View.INVISIBLE);
				} else {
					clearSearchImage.setVisibility(View.VISIBLE);
				}
				// Filtering is done locally on every keystroke; no network request is made here.
				filterBusinesses(keyword);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * 加载商家列表,只在查询词仍为当前关键字时显示结果
	 */
	private void loadBusinesses(final String query) {

		// With no stored token no request is sent and no callback runs, so dismissLoadingDialog is
		// not called either.
		if (appPrefs.getUserToken(HJBussVerifyActivity.this) != null) {
			userId = appPrefs.getUserToken(HJBussVerifyActivity.this).getUserId();
			token = appPrefs.getUserToken(HJBussVerifyActivity.this).getToken();
			networkApi.findBusinessList(userId, token, query, new TypeReference<FindBusinessListResponse>() {
			}, new NetworkApi.ResultCallback<FindBusinessListResponse>() {
				@Override
				public void onSuccess2(String req, FindBusinessListResponse resp) {
					// A response whose query no longer matches keyword is discarded entirely,
					// including the dialog dismissal. Example: a fetch for "" that returns after
					// the user typed "tea" changes nothing.
					if (query.equals(keyword)) {
						// The body replaces the full list even when it is null or empty, so later
						// filters find nothing until a non-empty fetch arrives.
						businesses = resp.getBody();
						AppUtils.dismissLoadingDialog(HJBussVerifyActivity.this, loadingDialog);
						if (businesses != null && !businesses.isEmpty()) {
							loadFailView.showContent(businessListView, loadFailView);
							if (adapter == null) {
								adapter = new BussverifyAdapter(HJBussVerifyActivity.this, businesses, bitmapUtils, HJBussVerifyActivity.this, false);
								businessListView.setAdapter(adapter);
							} else {
								adapter.setBusinessList(businesses);
								adapter.notifyDataSetChanged();
							}
						} else {
							// 无数据显示
							loadFailView.showEmptyState(businessListView, loadFailView, HJLoadFailImageView.EmptyType.newsType);
						}
					}
				}

				@Override
				public void onFailure2(HttpException error, String msg) {
					if (query.equals(keyword)) {
						AppUtils.dismissLoadingDialog(HJBussVerifyActivity.this, loadingDialog);
						// "1002" is shown as an empty list, "1001" leaves the view as it is apart
						// from dismissing the dialog, and any other message shows the
						// network-error view.
						if (msg.equals("1002")) {
							loadFailView.showEmptyState(businessListView, loadFailView, HJLoadFailImageView.EmptyType.newsType);
						} else if (msg.equals("1001")) {
						} else {
							// 无网络显示
							loadFailView.showNetworkError(businessListView, loadFailView);
							// The retry listener is installed only once, so every later retry
							// reuses the query captured by the failure that installed it.
							if (loadFailView.getListener() == null) {
								loadFailView.setListener(new HJLoadFailImageView.RefreshListener() {

									@Override
									public void onRefresh() {
										{
											loadFailView.showContent(businessListView, loadFailView);
											// A new dialog object replaces the old one before
											// retrying, so the retry's callbacks dismiss this new
											// instance.
											loadingDialog = new HJLoadingDialog(HJBussVerifyActivity.this);
											loadBusinesses(query);
										}
									}
								});
							}
						}
					}
				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据上面发送过去的请求吗来区别
		switch (requestCode) {
		case SIGN_REQUEST_CODE:
			// Only result code 222 is handled. A result carrying the signing prefix signs the
			// tapped business; any other value, including null, is forwarded as mRouterId to
			// HJSubmitLoginActivity.
			if (resultCode == 222) {
				String result = data.getStringExtra("result");
				int i = data.getIntExtra("position", -1);
				if (result != null && result.contains("销售签约:")) {
					// replaceAll removes every occurrence of the prefix, so "销售签约:ABC" becomes
					// "ABC", which is then sent as the contract value.
					result = result.replaceAll("销售签约:", "");

					// position defaults to -1 when absent and is looked up in the adapter's rows,
					// the list the row was tapped in (filtered while a search is active). Positions
					// out of that range are skipped.
					if (i != -1 && adapter != null && i < adapter.getCount()) {
						BusinessVO business = (BusinessVO) adapter.getItem(i);
						signBusiness(result, business.getBusinessName(), business.getId());
					}
				} else {
					Intent intent = new Intent(this, HJSubmitLoginActivity.class);
					intent.putExtra("mRouterId", result);
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	private void signBusiness(final String result, String bussName, final String bussId) {
		if (appPrefs.getUserToken(HJBussVerifyActivity.this) != null) {
			userId = appPrefs.getUserToken(HJBussVerifyActivity.this).getUserId();
			token = appPrefs.getUserToken(HJBussVerifyActivity.this).getToken();
			// Sends the token, business id, stripped result and business name; the outcome is
			// reported only through a dialog.
			networkApi.signBusinessContract(token, bussId, result, bussName, new TypeReference<StringResponse>() {
			}, new NetworkApi.ResultCallback<StringResponse>() {
				@Override
				public void onSuccess2(String req, StringResponse resp) {
					// A non-null body is placed in front of the success text; otherwise the fixed
					// success text is shown alone.
					if (resp != null && resp.getBody() != null) {
						dialog = PromoteDialogs.showPromoteDialogWithCallback(HJBussVerifyActivity.this, resp.getBody() + "签约成功", null);
					} else {
						dialog = PromoteDialogs.showPromoteDialogWithCallback(HJBussVerifyActivity.this, "签约成功", null);
					}
				}

				@Override
				public void onFailure2(HttpException error, String msg) {
					// Only connection failures produce a failure dialog; other errors show
					// nothing.
					if (NetworkApi.isConnectionFailure(error)) {
						dialog = PromoteDialogs.showPromoteDialogWithCallback(HJBussVerifyActivity.this, "签约失败", null);
					}
				}
			});
		}
	}

	/**
	 * 点击事件接口
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.include_img_back:
				finish();
				break;
			case R.id.tx_search:
				filterBusinesses(searchEdit.getText().toString());
				break;
			case R.id.img_clear_search:
				// setText("") already fires onTextChanged, which filters with an empty keyword;
				// the explicit call below filters a second time with the same value.
				searchEdit.setText("");
				filterBusinesses("");
				break;
			case R.id.btn_bussverify:
				Intent intent = new Intent(HJBussVerifyActivity.this, HJMerchantsActivity.class);
				// Opens the merchant entry screen with a "ruzhu" extra; when the user comes back,
				// onResume reloads the list.
				intent.putExtra("ruzhu", "添加新商家");
				startActivity(intent);
				break;
			}
		}
	};

	/** 过滤商家 */
	private void filterBusinesses(String name) {
		// The filtered list is cleared and refilled in place, and the adapter is handed this same
		// list object, so its rows change with every filter call.
		filteredBusinesses.clear();
		if (businesses != null && businesses.size() != 0) {
			for (int i = 0; i < businesses.size(); ++i) {
				// Case-sensitive substring match; an empty name matches every entry. Example: with
				// names "Tea House" and "Noodles", the name "Tea" keeps only the first.
				if (businesses.get(i).getBusinessName().contains(name)) {
					filteredBusinesses.add(businesses.get(i));
				}
			}
		}

		// With no matches only the empty state is shown, and the adapter keeps its previous rows.
		if (filteredBusinesses.size() == 0) {
			loadFailView.showEmptyState(businessListView, loadFailView, HJLoadFailImageView.EmptyType.newsType);
		} else {
			// adapter is non-null here: a non-empty result needs a non-empty businesses list, and
			// that list is only stored by the success callback, which creates the adapter whenever
			// the list has entries.
			adapter.setSearchKeyword(name);
			adapter.setBusinessList((filteredBusinesses));
			adapter.notifyDataSetChanged();
			loadFailView.showContent(businessListView, loadFailView);
		}

	}
}
