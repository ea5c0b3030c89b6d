/*
 * Loads promotions page by page and keeps the accumulated list. Each request sends the token, user
 * id, device info, oldestId and the base pageSize to the client. loadPage resets oldestId to 0 on
 * page 1 and delegates to fetchPromotions. Its callback updates the id bounds, then replaces the
 * list on page 1 or appends on page 2 before calling onSuccess. Error codes other than "1" and
 * empty bodies go to onEmpty, and HTTP failures pass their message to onFailure.
 */
package com.calrezo.common.helper.refreshhelperid;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.calrezo.service.HJBoxService;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.FindUPromotionListResponse;
import com.calrezo.service.networkservice.httpmodel.PromotionVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class PromotionRefreshHelper2 extends IdRefreshHelperBase {

	protected List<PromotionVO> promotions = null;
	private boolean hasMore = true;

	public PromotionRefreshHelper2(Activity activity, HJBoxService service, String type) {
		super(activity, service);
	}

	@Override
	protected void loadPage(final int page, final DataCallback callback) {
		if (page == 1) {
			// Zero makes updateIdRange restart the minimum from Long.MAX_VALUE on the next
			// response; cursor is not reset, so it only grows across refreshes.
			this.oldestId = 0;
		}
		fetchPromotions(page, callback);
	}

	private void fetchPromotions(final int page, final DataCallback callback) {
		UserTokenVO usertodken = this.session.getUserToken();
		String usertoken = usertodken == null ? null : usertodken.getToken();
		String userId = usertodken == null ? null : usertodken.getUserId();
		String deviceinfo = AppUtils.getDeviceInfo();
		this.client.findUPromotionList(usertoken, userId, deviceinfo,
				this.oldestId, this.pageSize,
				new TypeReference<FindUPromotionListResponse>() { },
				new NetworkApi.ResultCallback<FindUPromotionListResponse>() {

					@Override
					public void onSuccess2(String requestTag, FindUPromotionListResponse result) {
						Log.i("card", "_refreshData" + requestTag);
						// equals is called on getErrorCode(), so the response must carry an error
						// code.
						if (result.getErrorCode().equals("1") && result.getBody() != null && !result.getBody().isEmpty()) {
							List<PromotionVO> list = result.getBody();
							updateIdRange(list);
							boolean isReplace = false;
							if (page == 1) {
								isReplace = true;
								// isReplace is true only for page 1; page numbers other than 1 or
								// 2 leave promotions unchanged but still report it through
								// onSuccess.
								promotions = list;
							} else if (page == 2) {
								if (promotions == null) {
									promotions = list;
								} else {
									promotions.addAll(list);
								}
							}
							if (callback != null) {
								callback.onSuccess(promotions, isReplace);
							}
						} else {
							if (callback != null) {
								callback.onEmpty();
							}
						}
					}

					@Override
					public void onFailure2(HttpException error, String msg) {
						if (callback != null) {
							callback.onFailure(msg);
						}
					}
		});
	}

	@Override
	protected void onItemClick3(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void clearData() {
		if (this.promotions == null || this.promotions.isEmpty()) {
			return;
		}
		// Empties the held list in place, so the same object keeps receiving page 2 appends.
		this.promotions.clear();
	}
	
	/**
	 * 分别从列表中存储最大与最小ID，用于列表向下和向上分页加载
	 */
	private void updateIdRange(List<PromotionVO> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		// Example: an oldestId of 0 after a refresh becomes MAX_VALUE, then ids 105, 99 and 120
		// leave oldestId at 99 and raise cursor to at least 120.
		if (this.oldestId == 0) {
			this.oldestId = Long.MAX_VALUE;
		}
		for (PromotionVO item : list) {
			if (item.getId() > this.cursor) {
				this.cursor = item.getId();
			}
			if (item.getId() < this.oldestId) {
				this.oldestId = item.getId();
			}
		}
	}

}
