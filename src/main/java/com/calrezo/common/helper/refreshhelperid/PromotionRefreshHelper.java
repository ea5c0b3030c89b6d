/*
 * Loads the promotions of the business whose id was given at construction, paging with two
 * cursors: promotionCursor for type-0 promotions and otherCursor for all other types. A refresh
 * resets both cursors to 0, and each response lowers them to the smallest id of their group. A
 * refresh replaces the held list and a load-more appends to it. Clicking a row opens
 * HJPromoteDetailActivity with that promotion and the business id.
 */
package com.calrezo.common.helper.refreshhelperid;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.calrezo.module.merchant.promotemanage.activity.HJPromoteDetailActivity;
import com.calrezo.service.HJBoxService;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.BusinessPromotion;
import com.calrezo.service.networkservice.httpmodel.FindBusinessPromotionListResponse;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 优惠活动刷新辅助
 */
public class PromotionRefreshHelper extends IdRefreshHelperBase {

	private String businessId = null;

	/**
	 * Smallest type-0 id from the last page. 0 means start from the newest.
	 */
	private long promotionCursor = 0;

	/**
	 * Smallest id among non-zero types from the last page.
	 */
	private long otherCursor = 0;


	private List<BusinessPromotion> promotions;

	@Override
	protected void loadPage(int mode, DataCallback callback) {
		if (mode == refreshMode) {
			promotionCursor = 0;
			otherCursor = 0;
		}

		fetchPromotions(mode, callback);

	}

	@Override
	protected void onItemClick3(AdapterView<?> parent, View view, int position, long id) {
		// The click position is used directly as the list index, with no header offset.
		if (promotions != null && !promotions.isEmpty()) {
			Intent intent = new Intent(activity, HJPromoteDetailActivity.class);
			intent.putExtra("businessPromotion", promotions.get(position));
			intent.putExtra("businessId", businessId);
			activity.startActivity(intent);
		}
	}

	public PromotionRefreshHelper(Activity activity,HJBoxService boxService,String businessId) {
		super(activity,boxService);
		this.businessId = businessId;

	}

	private void fetchPromotions(final int mode, final DataCallback callback) {

		UserTokenVO userToken = session.getUserToken();

		String userId = userToken == null ? null : userToken.getUserId();
		String res=userToken == null ? null : userToken.getToken();


		client.findBusinessPromotionList(userId,res,businessId, promotionCursor,otherCursor, 10, AppUtils.getLongitude(),AppUtils.getLatitude(activity), new TypeReference<FindBusinessPromotionListResponse>() {},new NetworkApi.ResultCallback<FindBusinessPromotionListResponse>() {

			@Override
			public void onSuccess2(String errorCode, FindBusinessPromotionListResponse resp) {
				// Only a missing body counts as empty. An empty list still reaches updateCursors
				// and onSuccess.
				if (resp.getBody() == null) {
					if (callback != null) {
						callback.onEmpty();
					}
					return;
				}

				List<BusinessPromotion> vos = resp.getBody();
				updateCursors(vos);

				boolean hasMoreData;
				// A refresh reports hasMoreData true and a load-more reports false.
				if (mode == refreshMode) {
					hasMoreData = true;
					promotions = vos;
				} else {
					hasMoreData = false;
					if (mode == loadMoreMode) {
						if (promotions == null) {
							promotions = vos;
						} else {
							promotions.addAll(vos);
						}
					}
				}

				if (callback != null) {
					callback.onSuccess(promotions, hasMoreData);
				}
			}

			@Override
			public void onFailure2(HttpException e, String errorMsg) {
				if (callback != null) {
					callback.onFailure(errorMsg);
				}
			}
		});

	}

	@Override
	public void clearData() {
		if (promotions != null && !promotions.isEmpty()) {
			promotions.clear();
		}
	}

	/**
	 * Both cursors restart at Integer.MAX_VALUE before taking minimums. For example, a page with
	 * type-0 ids 12 and 9 and one type-2 id 30 gives promotionCursor 9 and otherCursor 30. A group
	 * absent from the page, or an empty page, leaves its cursor at Integer.MAX_VALUE.
	 */
	private void updateCursors(List<BusinessPromotion> vos) {
		promotionCursor = Integer.MAX_VALUE;
		otherCursor=Integer.MAX_VALUE;
		for (BusinessPromotion promotion : vos) {
			
			if(promotion.getType()==0 && promotion.getId()<promotionCursor){
				promotionCursor=promotion.getId();
			}else if(promotion.getType()!=0 && promotion.getId()<otherCursor){
				otherCursor=promotion.getId();
			}
		}
	}
}
