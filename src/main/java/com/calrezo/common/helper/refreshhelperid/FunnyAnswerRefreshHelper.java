/*
 * Pages through funny answers ten per request, tracking the highest id seen (cursor) and the
 * lowest (oldestId) so requests can ask above or below them. loadPage resets both bounds on page
 * 1. It then sends the token, user id, device and screen info along with page, size, cursor and
 * oldestId. A response with error code "1" and a non-empty body updates both bounds and replaces
 * or extends funnyAnswers. onItemClick3 records a click event carrying the tapped answer's id.
 */
package com.calrezo.common.helper.refreshhelperid;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.calrezo.service.HJBoxService;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.FindFunnyAnswerResponse;
import com.calrezo.service.networkservice.httpmodel.FunnyAnswer;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;

import org.codehaus.jackson.type.TypeReference;

public class FunnyAnswerRefreshHelper extends IdRefreshHelperBase {

	protected ArrayList<FunnyAnswer> funnyAnswers = null;

	public FunnyAnswerRefreshHelper(Activity activity, HJBoxService boxService) {
		super(activity, boxService);
	}

	@Override
	protected void loadPage(final int page, final DataCallback callback) {
		if (page == 1) {
			this.cursor = 0;
			// The minimum starts at MAX_VALUE rather than 0 because updateIdRange has no zero
			// check here; cursor starts at 0, so any positive id raises it.
			this.oldestId = Long.MAX_VALUE;
		}
		UserTokenVO usertodken = this.session.getUserToken();
		String userId = usertodken == null ? null : usertodken.getUserId();
		String usertoken = usertodken == null ? null : usertodken.getToken();
		String deviceinfo = AppUtils.getDeviceInfo();
		String screeninfo = AppUtils.getScreenInfo(this.activity);
		this.client.findFunnyAnswerList(usertoken, userId, deviceinfo, screeninfo, page,
				10, this.cursor, this.oldestId,
				new TypeReference<FindFunnyAnswerResponse>() { },
				new NetworkApi.ResultCallback<FindFunnyAnswerResponse>() {

			@Override
			public void onSuccess2(String requestTag, FindFunnyAnswerResponse result) {
                // equals is called on getErrorCode(), so the response must carry a code; any code
                // other than "1" is treated like an empty result.
                if (result.getErrorCode().equals("1") && result.getBody() != null && !result.getBody().isEmpty()) {
					ArrayList<FunnyAnswer> list = result.getBody();
					updateIdRange(list);
					boolean isReplace = false;
					if (page == 1) {
						isReplace = true;
						funnyAnswers = list;
					}
					else if (page == 2) {
						if (funnyAnswers == null) {
							// When page 2 arrives with nothing held, it appends into a fresh list,
							// so the callback always receives a non-null list.
							funnyAnswers = new ArrayList<FunnyAnswer>();
						}
						funnyAnswers.addAll(list);
					}
					if (callback != null) {
						callback.onSuccess(funnyAnswers, isReplace);
					}
				}
				else {// 数据区域为空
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
		// position indexes straight into funnyAnswers, so adapter rows must match this list one to
		// one.
		if (funnyAnswers == null || funnyAnswers.isEmpty()) {
			return;
		}
		String news_id = String.valueOf(this.funnyAnswers.get(position).getId());
		recordEvent("神回复", news_id);
	}

	@Override
	public void clearData() {
		if (this.funnyAnswers != null && !this.funnyAnswers.isEmpty()) {
			this.funnyAnswers.clear();
		}
	}
	
	/**
	 * 分别从列表中存储最大与最小ID，用于列表向下和向上分页加载
	 */
	private void updateIdRange(ArrayList<FunnyAnswer> list) {
		if (list == null) {
			return;
		}
		
		for (FunnyAnswer item : list) {
			// Worked example: after a reset (cursor 0, oldestId MAX_VALUE), ids 30, 18 and 25
			// leave cursor at 30 and oldestId at 18.
			if (item.getId() > this.cursor) {
				this.cursor = item.getId();
			}
			if (item.getId() < this.oldestId) {
				this.oldestId = item.getId();
			}
		}
	}

}
