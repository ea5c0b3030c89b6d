/*
 * Loads the user's tickets in one of two modes chosen by the filter type. "1" requests type 1 and
 * pages by userTicketId. Any other value requests type 2 and pages by ticket id. Paging uses
 * oldestId: a refresh sets it to 0, and the next non-empty page turns 0 into Long.MAX_VALUE and
 * then lowers it to the page's smallest id. A load-more sends that value. A refresh replaces
 * ticketResult, and a load-more appends tickets to it. Clicking a row opens HJMyCardDetailActivity
 * with that ticket.
 */
package com.calrezo.common.helper.refreshhelperid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.calrezo.module.promotions.activity.HJMyCardDetailActivity;
import com.calrezo.service.HJBoxService;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.FindUTicketListResponse;
import com.calrezo.service.networkservice.httpmodel.FindUTicketListResult;
import com.calrezo.service.networkservice.httpmodel.TicketVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class TicketRefreshHelper extends IdRefreshHelperBase {

	@Override
	protected void loadPage(int mode, DataCallback callback) {

		if (mode == refreshMode) {
			// 0 marks a fresh start. Before any refresh, oldestId keeps the base default
			// Long.MAX_VALUE.
			oldestId = 0;
		}

		fetchTickets(mode, callback);

	}

	@Override
	protected void onItemClick3(AdapterView<?> parent, View view, int position, long id) {

		// In claimed mode, the list position is one ahead of the ticket index, so position 3 reads
		// ticket 2.
		int realPos = position;
		if (filterType != null && filterType.equals("1")) {
			realPos = position - 1;
		}

		Intent intent = new Intent(activity, HJMyCardDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ticket", (Serializable) ticketResult.getTicketVos().get(realPos));
		intent.putExtras(bundle);
		activity.startActivity(intent);

	}

	protected FindUTicketListResult ticketResult = null;

	private String filterType = null;

	public TicketRefreshHelper(Activity activity,HJBoxService boxService,String filterType) {
		super(activity,boxService);
		this.filterType = filterType;
	}

	private void fetchTickets(final int mode, final DataCallback callback) {

		UserTokenVO userToken = session.getUserToken();

		String userId = userToken == null ? null : userToken.getUserId();
		String token = userToken == null ? null : userToken.getToken();
		String longitude = AppUtils.getLongitude();

		// Request type 2 unless the filter is "1", which requests type 1.
		int getTicketType = 2;
		
		if (filterType != null && filterType.equals("1")) {
			getTicketType = 1;
		}

		client.findUTicketList(userId, token, longitude, oldestId, pageSize, getTicketType,
				new TypeReference<FindUTicketListResponse>() {
				},new NetworkApi.ResultCallback<FindUTicketListResponse>() {

					@Override
					public void onSuccess2(String arg0, FindUTicketListResponse resp) {

						// Only a missing body counts as empty. An empty ticket list still goes
						// through the cursor update and onSuccess.
						if (resp.getBody() == null) {

							if (callback != null) {
								callback.onEmpty();
							}
							return;
						}
						
						ArrayList<TicketVO> vos = resp.getBody().getTicketVos();

						if (filterType != null && filterType.equals("1")) {

							updateClaimedCursors(vos);

						} else {

							updateUnclaimedCursors(vos);
						}

						boolean hasMoreData;
						
						// A refresh keeps the whole new result object. A load-more keeps the
						// existing object and appends only the new ticket list, dropping the other
						// fields of the later page.
						if (mode == refreshMode) {
							hasMoreData = true;
							ticketResult = resp.getBody();
						} else {
							hasMoreData = false;
							if (mode == loadMoreMode) {
								if (ticketResult == null) {
									ticketResult = resp.getBody();
								} else {
									ticketResult.getTicketVos().addAll(vos);
								}
							}
						}

						if (callback != null) {
							callback.onSuccess(ticketResult, hasMoreData);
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
	public void clearData() {
		// ticketResult is set to null, not emptied, and only when it holds tickets. The next
		// load-more then adopts its response whole.
		if (ticketResult != null && !ticketResult.getTicketVos().isEmpty()) {
			ticketResult = null;
		}
	}

	/**
	 * 未领取的优惠券
	 */
	private void updateUnclaimedCursors(List<TicketVO> vos) {

		Log.i("HJNetworkService", "未领取记录 == ");

		if (vos == null || vos.isEmpty()) {
			return;
		}

		// For example, after a refresh with ids 50, 47 and 43, oldestId goes from 0 to
		// Long.MAX_VALUE and then to 43. cursor rises to 50 if it was lower, because it only ever
		// grows and is never reset on refresh.
		if (oldestId == 0) {
			oldestId = Long.MAX_VALUE;
		}

		for (TicketVO vo : vos) {

			// Tickets with a null id are skipped for both cursors.
			if (vo.getId() != null && vo.getId() > cursor) {
				cursor = vo.getId();
			}
			
			if (vo.getId() != null && vo.getId() < oldestId) {
				oldestId = vo.getId();
			}
		}
	}

	/**
	 * 领取的优惠券
	 */
	private void updateClaimedCursors(List<TicketVO> vos) {

		Log.i("HJNetworkService", "已领取记录 == ");

		if (vos == null || vos.isEmpty()) {
			return;
		}

		if (oldestId == 0) {
			oldestId = Long.MAX_VALUE;
		}


		for (TicketVO vo : vos) {

			// Same rule as the unclaimed case, but keyed on userTicketId, and entries with a null
			// userTicketId are skipped.
			if (vo.getUserTicketId() != null && vo.getUserTicketId() > cursor) {
				cursor = vo.getUserTicketId();
			}

			if (vo.getUserTicketId() != null && vo.getUserTicketId() < oldestId) {
				oldestId = vo.getUserTicketId();
			}

			
		}

	}

}
