/*
 * Lists the branch stores of one business, whose id and name come from the Intent, and lets a
 * sales contract be signed for a branch from a scan result. Every onResume shows the list, creates
 * a loading dialog and fetches the branches again through networkApi.findSubShops. The callback
 * dismisses the dialog and switches the HJLoadFailImageView between content, empty and
 * network-error states. Non-empty results are reordered in place by sortBusinessList before they
 * reach the adapter, which is created on the first successful load and reused afterwards.
 */
package com.calrezo.module.merchant.bussmanage.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.HJBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.HJLoadingDialog;
import com.calrezo.module.userInfo.activity.activity.HJSubmitLoginActivity;
import com.calrezo.module.merchant.bussmanage.adapter.BussverifyAdapter;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.BusinessVO;
import com.calrezo.service.networkservice.httpmodel.FindBusinessListResponse;
import com.calrezo.service.networkservice.httpmodel.StringResponse;
import com.calrezo.view.PromoteDialogs;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class HJSubShopManageActivity extends HJBaseActivity{
	private ImageView backImage;
	private TextView titleText;
	private TextView subShopText;
	private ListView subShopList;
	private BitmapUtils bitmapUtils;
	
	private BussverifyAdapter subShopAdapter ;
	private List<BusinessVO> businessList;
	
	private String businessId;
	private String businessName;
	private HJLoadingDialog loadingDialog = null;
	
	private HJLoadFailImageView loadFailView;
	@Override
	protected void initContent() {
		setContentView(R.layout.activity_hjsub_shop_manage);
		
		initViews();
		bindListeners();
	}

	//initViews
	private void initViews() {
		loadFailView = (HJLoadFailImageView) findViewById(R.id.subshop_fail);
		
		bitmapUtils = AppUtils.getBitmapUtils(this);
		backImage = (ImageView) findViewById(R.id.include_img_back);
		titleText = (TextView) findViewById(R.id.include_tx_title);
		subShopText = (TextView) findViewById(R.id.tx_subshop);
		subShopList = (ListView) findViewById(R.id.list_subshop);
		// Image loading through this BitmapUtils pauses while the list is flung but not during a
		// normal scroll.
		subShopList.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
		
		businessId = getIntent().getStringExtra("businessId");
		businessName = getIntent().getStringExtra("businessName");
		
		titleText.setText("管理分店");
		subShopText.setText("您正在管理“"+businessName+"”的分店");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because the list reloads on every resume, returning from a sign or login screen
		// refreshes the branch list.
		loadFailView.showContent(subShopList, loadFailView);
		loadingDialog = new HJLoadingDialog(HJSubShopManageActivity.this);
		loadBusinessList();
	}

	/*加载分店*/
	private void loadBusinessList() {
		
		networkApi.findSubShops(businessId, new TypeReference<FindBusinessListResponse>() {}, new NetworkApi.ResultCallback<FindBusinessListResponse>() {

			@Override
			public void onSuccess2(String code,FindBusinessListResponse result) {
				businessList = result.getBody();
				AppUtils.dismissLoadingDialog(HJSubShopManageActivity.this, loadingDialog);
				// A null or empty body is shown as the empty state rather than as an error.
				if(businessList==null||businessList.isEmpty()){
					loadFailView.showEmptyState(subShopList, loadFailView, HJLoadFailImageView.EmptyType.newsType);
				}else{
					loadFailView.showContent(subShopList, loadFailView);
					// Sorting happens before the list is handed to the adapter, so the first rows
					// drawn are already in role order.
					sortBusinessList();
					// The adapter is built once and kept; later loads only swap its list and
					// notify it, so the ListView keeps the same adapter across reloads.
					if (subShopAdapter == null) {
						subShopAdapter = new BussverifyAdapter(
								HJSubShopManageActivity.this, businessList,
								bitmapUtils,HJSubShopManageActivity.this,true);
						subShopList.setAdapter(subShopAdapter);
					} else {
						subShopAdapter.setBusinessList(businessList);
						subShopAdapter.notifyDataSetChanged();
					}
				}
					
			}

			@Override
			public void onFailure2(HttpException error, String result) {
				AppUtils.dismissLoadingDialog(HJSubShopManageActivity.this, loadingDialog);
				
				//1002：数据为空
				if(result.equals("1002")){
					loadFailView.showEmptyState(subShopList, loadFailView, HJLoadFailImageView.EmptyType.newsType);
				}else{
					// Any other failure shows the network-error view. The null check means the
					// retry listener is attached only once, and each retry creates a new loading
					// dialog before fetching again.
					loadFailView.showNetworkError(subShopList, loadFailView);
					if(loadFailView.getListener()==null){
						loadFailView.setListener(new HJLoadFailImageView.RefreshListener() {
							
							@Override
							public void onRefresh() {
								loadFailView.showContent(subShopList, loadFailView);
								loadingDialog = new HJLoadingDialog(HJSubShopManageActivity.this);
								loadBusinessList();
							}
						});
					}
				}
					
			}
		});
	}
	/**
	 * A scan started from a branch row (BussverifyAdapter, request code 200) comes back here: a
	 * "销售签约:" result signs that branch's contract, anything else goes to HJSubmitLoginActivity,
	 * as on the business list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result with the sign request code and result code 222 is handled; anything else
		// returns after the base class has seen it.
		if (requestCode != HJBussVerifyActivity.SIGN_REQUEST_CODE || resultCode != 222) {
			return;
		}
		String result = data.getStringExtra("result");
		// A missing "position" extra reads as -1, which skips signing, as does an out-of-range row
		// or a missing user token.
		int i = data.getIntExtra("position", -1);
		if (result != null && result.contains("销售签约:")) {
			if (i != -1 && subShopAdapter != null && i < subShopAdapter.getCount()
					&& AppPrefs.getInstance().getUserToken(this) != null) {
				BusinessVO business = (BusinessVO) subShopAdapter.getItem(i);
				// The scanned text minus its "销售签约:" prefix is sent as the contract value,
				// together with the token, the row's business id and its name; for example
				// "销售签约:ABC" sends "ABC".
				networkApi.signBusinessContract(AppPrefs.getInstance().getUserToken(this).getToken(), business.getId(),
						result.replaceAll("销售签约:", ""), business.getBusinessName(), new TypeReference<StringResponse>() {
						}, new NetworkApi.ResultCallback<StringResponse>() {
							@Override
							public void onSuccess2(String req, StringResponse resp) {
								PromoteDialogs.showPromoteDialogWithCallback(HJSubShopManageActivity.this,
										(resp != null && resp.getBody() != null ? resp.getBody() : "") + "签约成功", null);
							}

							@Override
							public void onFailure2(HttpException error, String msg) {
								// Only a connection failure shows the failure dialog; other
								// failures show nothing here.
								if (NetworkApi.isConnectionFailure(error)) {
									PromoteDialogs.showPromoteDialogWithCallback(HJSubShopManageActivity.this, "签约失败", null);
								}
							}
						});
			}
		} else {
			Intent intent = new Intent(this, HJSubmitLoginActivity.class);
			intent.putExtra("mRouterId", result);
			startActivity(intent);
		}
	}

	//bindListeners
	private void bindListeners() {
		backImage.setOnClickListener(backClickListener);
	}
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.include_img_back:
				finish();
				break;
				default:
					break;
			}
		}
	};
	
	//状态为6的按角色0、1、其他排序，其余放最后
	private void sortBusinessList(){
		// Entries are split into four buckets in one pass and written back into the same list, so
		// the order within each bucket is kept. Example: [A status 3, B status 6 role "1", C
		// status 6 role "0", D status 6 role null] becomes [C, B, D, A].
		List<BusinessVO> adminList = new ArrayList<BusinessVO>();
		List<BusinessVO> managerList = new ArrayList<BusinessVO>();
		List<BusinessVO> othersList = new ArrayList<BusinessVO>();
		List<BusinessVO> expiredList = new ArrayList<BusinessVO>();
		
		Iterator<BusinessVO> it = businessList.iterator();
		while(it.hasNext()) {
			BusinessVO vo = it.next();
			if(vo.getStatus()==6){
				if(vo.getRoleId() != null&&vo.getRoleId().equals("0")){
					adminList.add(vo);
				} else if (vo.getRoleId() != null&&vo.getRoleId().equals("1")) {
					managerList.add(vo);
				} else {
					othersList.add(vo);
				}
			} else {
				expiredList.add(vo);
			}
		};
		
		businessList.clear();
		businessList.addAll(adminList);
		businessList.addAll(managerList);
		businessList.addAll(othersList);
		businessList.addAll(expiredList);
	}
}
