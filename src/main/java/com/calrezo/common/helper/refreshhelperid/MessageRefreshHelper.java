/*
 * Loads the user's messages with two separate paging cursors: one for system messages (types 1 and
 * 4) and one for user messages (types 2, 3 and 5). A refresh resets both cursors to 0. Each
 * non-empty page then sets each cursor to the smallest id of its group in that page, so the next
 * load-more asks for older entries. The message info type sent is 0 when UserHelper requires
 * verification, otherwise 1. Pages gather in messages: a refresh replaces the list and a load-more
 * appends to it.
 */
package com.calrezo.common.helper.refreshhelperid;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.calrezo.common.helper.userhelper.HJUserFactory;
import com.calrezo.common.helper.userhelper.UserHelper;
import com.calrezo.service.HJBoxService;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.FindMessagesResponse;
import com.calrezo.service.networkservice.httpmodel.MessageVo;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class MessageRefreshHelper extends IdRefreshHelperBase {

	protected List<MessageVo> messages = null;

	private long systemCursor = 0;

	private long userCursor = 0;
	
	public MessageRefreshHelper(Activity activity,HJBoxService boxService) {
		super(activity,boxService);
	}

	@Override
	protected void loadPage(final int mode, final DataCallback callback) {
		// Zero cursors ask for the newest messages.
		if (mode == refreshMode) {
			systemCursor = 0;
			userCursor = 0;
		}

		UserTokenVO userToken = session.getUserToken();

		String userId = userToken == null ? null : userToken.getUserId();
		String token = userToken == null ? null : userToken.getToken();

		UserHelper helper = HJUserFactory.createUserHelper(activity);
		int msgInfoType = helper.isVerifyRequired() ? 0 : 1;

		client.findMessages(userId, token, systemCursor, pageSize, msgInfoType, userCursor, AppUtils.getLongitude(), AppUtils.getLatitude(activity),
				new TypeReference<FindMessagesResponse>() {},new NetworkApi.ResultCallback<FindMessagesResponse>() {

							@Override
							public void onSuccess2(String arg0, FindMessagesResponse resp) {
								Log.i("card","_refreshData"+arg0);

								// An empty page goes to onEmpty and leaves both cursors as they
								// were.
								if (resp.getBody() == null || resp.getBody().isEmpty()) {
									if (callback != null) {
										callback.onEmpty();
									}
									return;
								}

								List<MessageVo> vos = resp.getBody();
								updateCursors(vos);

								boolean hasMoreData;
								// A refresh reports hasMoreData true and a load-more reports
								// false.
								if (mode == refreshMode) {
									hasMoreData = true;
									messages = vos;
								} else {
									hasMoreData = false;
									if (mode == loadMoreMode) {
										if (messages == null) {
											messages = vos;
										} else {
											messages.addAll(vos);
										}
									}
								}

								if (callback != null) {
									callback.onSuccess(messages, hasMoreData);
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
	protected void onItemClick3(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void clearData() {
		if (messages != null && !messages.isEmpty()) {
			messages.clear();
		}
	}

	/**
	 * Both cursors restart at Long.MAX_VALUE, then drop to the minimum id of their group. For
	 * example, system ids 40 and 35 with user ids 22 and 18 give systemCursor 35 and userCursor
	 * 18. A group absent from the page leaves its cursor at Long.MAX_VALUE, and types outside 1–5
	 * are ignored.
	 */
	private void updateCursors(List<MessageVo> vos) {
		if (vos == null || vos.isEmpty()) {
			return;
		}

		systemCursor = Long.MAX_VALUE;
		userCursor = Long.MAX_VALUE;
		for (MessageVo vo : vos) {
			if (vo.getType() == 1 || vo.getType() == 4) {
				if (vo.getId() < systemCursor) {
					systemCursor = vo.getId();
				}
			} else if (vo.getType() == 2 || vo.getType() == 3 || vo.getType() == 5) {
				if (vo.getId() < userCursor) {
					userCursor = vo.getId();
				}
			}
		}
	}
}
