/*
 * Loads pages of MTicketVO records from findConversionCodeList, filtered by the code, status, date
 * and keyword given at construction, ten per page at the base class's pageIndex. The records
 * gather in loadedTickets: page 1 replaces the list, and later pages append to it. A non-"1" error
 * code or a missing or empty result list goes to onEmpty, and HTTP failures go to onFailure with
 * the error message.
 */
package com.calrezo.common.helper.refreshhelper;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.busimanagehttpmodel.MFindBusinessConversionCodeListResponse;
import com.calrezo.service.networkservice.busimanagehttpmodel.MTicketVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 核销记录刷新帮助类
 */
public class ConversionCodeRefreshHelper extends AbstractRefreshHelper {

	private String statusFilter;

	private String dateFilter;

	private String keyword;

	private String codeFilter;

	private List<MTicketVO> tickets;

	/**
	 * The list handed to the callback. On page 1 it is the response's own list, and later pages
	 * are appended to that same object.
	 */
	private List<MTicketVO> loadedTickets;


	public ConversionCodeRefreshHelper(Activity activity, String codeFilter, String statusFilter,
			String dateFilter, String keyword) {
		super(activity);
		this.codeFilter=codeFilter;
		this.statusFilter = statusFilter;
		this.dateFilter = dateFilter;
		this.keyword = keyword;
	}

	@Override
	protected void loadData(final RefreshCallback callback) {

		UserTokenVO userToken = sessionManager.getUserToken();
		
		// Without a session token the request is sent with a null user id.
		String userId = userToken == null ? null : userToken.getUserId();

		networkService.findConversionCodeList(userId, codeFilter, statusFilter, dateFilter,
				keyword, null, 10, pageIndex, null, null, null,
				new TypeReference<MFindBusinessConversionCodeListResponse>() {
				},new NetworkApi.ResultCallback<MFindBusinessConversionCodeListResponse>() {

					@Override
					public void onSuccess2(String arg0, MFindBusinessConversionCodeListResponse resp) {
						// if no data
						if (!resp.getErrorCode().equals("1")
								|| resp.getBody() == null || resp.getBody().getResultList().isEmpty()) {
							if (callback != null) {
								callback.onEmpty();
							}
							return;
						}

						List<MTicketVO> vos = resp.getBody().getResultList();

						// The third flag passed to onSuccess is true only when page 1 arrives and
						// nothing is held, such as on the first load or after clearData has
						// emptied the list.
						if (pageIndex == 1) {
							if (loadedTickets == null || loadedTickets.isEmpty()) {
								loadedTickets = vos;
								if (callback != null) {
									callback.onSuccess(loadedTickets, true, true, null);
								}
								return;
							}

							loadedTickets = vos;
							if (callback != null) {
								callback.onSuccess(loadedTickets, true, false, null);
							}

						} else {
							if (callback != null) {
								// Appending relies on an earlier page 1 having set loadedTickets.
								loadedTickets.addAll(vos);
								callback.onSuccess(loadedTickets, true, false, null);
							}
						}

					}

					@Override
					public void onFailure2(HttpException arg0, String arg1) {
						if (callback != null) {
							callback.onFailure(arg1);
						}
					}
				});

	}

	@Override
	protected void onItemClick2(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void clearData() {
		// The list is emptied in place rather than dropped, so the next page-1 response takes the
		// first-load branch.
		if (loadedTickets != null && !loadedTickets.isEmpty()) {
			loadedTickets.clear();
		}
	}
}
