/*
 * Pages through image news using the base class's pageSize and opens a photo screen for a tapped
 * item. loadPage sends the token, user id, device and screen info along with page, cursor and
 * oldestId. A response with error code "1" and a non-empty body updates both id bounds through
 * updateIdRange. The held list is then replaced on page 1 or extended on page 2 before onSuccess
 * is called. loadPage never resets cursor or oldestId, so values from earlier responses carry into
 * every later request, including a page 1 refresh.
 */
package com.calrezo.common.helper.refreshhelperid;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.calrezo.module.news.activity.HJPhotoActivity;
import com.calrezo.service.HJBoxService;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.FindImageNewsListResponse;
import com.calrezo.service.networkservice.httpmodel.ImageNews;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class ImageNewsRefreshHelper extends IdRefreshHelperBase {

	protected List<ImageNews> imageNews = null;

	public ImageNewsRefreshHelper(Activity activity, HJBoxService boxService) {
		super(activity, boxService);
	}

	@Override
	protected void loadPage(final int page, final DataCallback callback) {
		UserTokenVO usertodken = this.session.getUserToken();
		String userId = usertodken == null ? null : usertodken.getUserId();
		String usertoken = usertodken == null ? null : usertodken.getToken();
		String deviceinfo = AppUtils.getDeviceInfo();
		String screeninfo = AppUtils.getScreenInfo(this.activity);
		this.client.findImageNewsList(usertoken, userId, deviceinfo, screeninfo,
				page, this.pageSize, this.cursor, this.oldestId,
				new TypeReference<FindImageNewsListResponse>() { },
				new NetworkApi.ResultCallback<FindImageNewsListResponse>() {

			@Override
			public void onSuccess2(String requestTag, FindImageNewsListResponse result) {
                if (result.getErrorCode().equals("1") && result.getBody() != null && !result.getBody().isEmpty()) {
					List<ImageNews> list = result.getBody();
					updateIdRange(list);
					boolean isReplace = false;
					if (page == 1) {
						isReplace = true;
						// Page 1 adopts the response list itself, so a later page 2 addAll writes
						// into that object.
						imageNews = list;
					}
					else if (page == 2) {
						if (imageNews == null) {
							imageNews = list;
						} else {
							imageNews.addAll(list);
						}
					}
					if (callback != null) {
						callback.onSuccess(imageNews, isReplace);
					}
				}
				else {// 数据区域为空
                    // Reached both for error codes other than "1" and for null or empty bodies.
                    Log.i("RefreshsucessEmpty", "onSuccess listener.sucessEmpty(REFRESH);");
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
		if (imageNews == null || imageNews.isEmpty()) {
			return;
		}
		// The id goes into the event as a string, and into the intent extra "id" as its raw value.
		String news_id = String.valueOf(this.imageNews.get(position).getId());
		Intent intent = new Intent(this.activity, HJPhotoActivity.class);
		intent.putExtra("id", this.imageNews.get(position).getId());
		// The photo screen is started before the click event is recorded.
		this.activity.startActivity(intent);
		recordEvent("美图", news_id);
	}

	@Override
	public void clearData() {
		if (this.imageNews != null && !this.imageNews.isEmpty()) {
			this.imageNews.clear();
		}
	}
	
	/**
	 * 分别从列表中存储最大与最小ID，用于列表向下和向上分页加载
	 */
	private void updateIdRange(List<ImageNews> list) {
		if (list == null) {
			return;
		}
		
		// With no zero check, oldestId only shrinks when it already sits above the returned ids;
		// for example, an oldestId of 0 stays 0 for any positive id.
		for (ImageNews item : list) {
			if (item.getId() > this.cursor) {
				this.cursor = item.getId();
			}
			if (item.getId() < this.oldestId) {
				this.oldestId = item.getId();
			}
		}
	}

}
