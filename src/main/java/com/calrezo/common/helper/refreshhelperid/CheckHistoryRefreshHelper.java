/*
 * Loads the current user's check history in pages of 12 from the network client and keeps the
 * accumulated list. loadPage resets the paging id on page 1. It then sends the user id, device
 * info and oldestId. On success, updateIdRange folds the returned ids into oldestId before the
 * list is replaced or extended. Page 1 replaces the held list and reports isReplace true, and page
 * 2 appends to it. A null or empty body goes to onEmpty, and a network failure goes to onFailure.
 */
package com.calrezo.common.helper.refreshhelperid;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.calrezo.service.HJBoxService;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.FindCheckHistoryResponse;
import com.calrezo.service.networkservice.httpmodel.UserMonitorVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class CheckHistoryRefreshHelper extends IdRefreshHelperBase{

	/**
	 * Page 1 stores the response list object itself here, so a later page 2 appends into that same
	 * object, which was already passed to callback.onSuccess.
	 */
	protected List<UserMonitorVO> checkHistory = null;
	private String userId;

	public CheckHistoryRefreshHelper(Activity activity, HJBoxService service) {
		super(activity, service);
	}

	@Override
	protected void loadPage(final int page, final DataCallback callback) {
		if (page == 1) {
			// Zero means no oldest id is known yet, so the request asks from the start;
			// updateIdRange later swaps it for Long.MAX_VALUE before taking the minimum.
			this.oldestId = 0;
		}
		UserTokenVO userToken = this.session.getUserToken();
		// Kept on the instance; it is null when the session holds no user token.
		this.userId = userToken == null ? null : userToken.getUserId();
		String deviceinfo = AppUtils.getDeviceInfo();
		this.client.findCheckHistory(this.userId, deviceinfo, this.oldestId, 12,
				new TypeReference<FindCheckHistoryResponse>() { },
				new NetworkApi.ResultCallback<FindCheckHistoryResponse>() {

					@Override
					public void onSuccess2(String requestTag, FindCheckHistoryResponse result) {
						Log.i("张三", "HJSecurityListActivity-Yes" + requestTag);
						// No error code is checked here; only a non-empty body counts as data.
						if (result.getBody() != null && !result.getBody().isEmpty()) {
							ArrayList<UserMonitorVO> securityHistory = result.getBody();
							updateIdRange(securityHistory);
							boolean isReplace = false;
							if (page == 1) {
								checkHistory = securityHistory;
								isReplace = true;
							} else if (page == 2) {
								if (checkHistory == null) {
									checkHistory = securityHistory;
								} else {
									checkHistory.addAll(securityHistory);
								}
							}
							if (callback != null) {
								callback.onSuccess(checkHistory, isReplace);
							}
						} else {// 数据区域为空
							if (callback != null) {
								callback.onEmpty();
							}
						}
					}

					@Override
					public void onFailure2(HttpException error, String msg) {
						Log.i("张三", "HJSecurityListActivity-Yes" + msg);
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
		// Clears in place rather than dropping the reference, so the object earlier given to
		// callback.onSuccess is emptied too.
		if (this.checkHistory == null || this.checkHistory.isEmpty()) {
			return;
		}
		this.checkHistory.clear();
	}
	
	/**
	 * 从列表中存储最小ID，用于列表分页加载
	 */
	private void updateIdRange(List<UserMonitorVO> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		
		// Turning 0 into Long.MAX_VALUE lets the first id win the minimum: after a reset, ids 57,
		// 42 and 60 leave oldestId at 42, which the next request sends.
		if (this.oldestId == 0) {
			this.oldestId = Long.MAX_VALUE;
		}
		
		for (UserMonitorVO item : list) {
			if (item.getId() < this.oldestId) {
				this.oldestId = item.getId();
			}
		}
	}

}
