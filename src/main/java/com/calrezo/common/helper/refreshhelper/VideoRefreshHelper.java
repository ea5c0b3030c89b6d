/*
 * Loads pages of videos near the current location and keeps them in one list that each page-1
 * response refreshes and later pages extend. A page-1 response that starts and ends with the same
 * video ids as the held list counts as unchanged, and the old list is kept. After each non-empty
 * page, lastRefreshTime becomes the date of the last held video and goes out with the next
 * request. A click records a "视频" event with the clicked video's id.
 */
package com.calrezo.common.helper.refreshhelper;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.FindVideosResponse;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.service.networkservice.httpmodel.VideoDetail;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.type.TypeReference;

/**
 * 刷新视频帮助类
 */
public class VideoRefreshHelper extends AbstractRefreshHelper {

	/**
	 * Shared across pages and handed to the callback; clearData empties it in place.
	 */
	protected ArrayList<VideoDetail> videos = null;

	/**
	 * Used only in log output.
	 */
	private String tag;

	public VideoRefreshHelper(Activity activity, String tag) {
		super(activity);
		this.tag = tag;
	}

	@Override
	protected void loadData(final RefreshCallback callback) {

		UserTokenVO user = sessionManager.getUserToken();
		String userId = (user == null ? null : user.getUserId());
		String longitude = AppUtils.getLongitude();
		String latitude = AppUtils.getLatitude(activity);

		// The page number and the page size of 10 are sent as strings, together with
		// lastRefreshTime from the previous load.
		networkService.findVideos(userId, longitude, latitude, pageIndex + "", "10",
				lastRefreshTime, new TypeReference<FindVideosResponse>() {
				},new NetworkApi.ResultCallback<FindVideosResponse>() {

					// A non-"1" error code or a null or empty body is reported as empty.
					@Override
					public void onSuccess2(String arg0, FindVideosResponse resp) {

						// if no data
						if (!resp.getErrorCode().equals("1") || resp.getBody() == null || resp.getBody().isEmpty()) {
							if (callback != null) {
								callback.onEmpty();
							}
							return;
						}
						System.out.println("视频数据请求成功");
						ArrayList<VideoDetail> vos = resp.getBody();
						if (vos != null && !vos.isEmpty()) {

							if (pageIndex == 1) {
								if (videos == null || videos.isEmpty()) {
									System.out.println("视频创建适配器");
									videos = resp.getBody();
									if (callback != null) {
										callback.onSuccess(videos, true, true, null);
									}
								} else {

									System.out.println("视频不创建适配器");

									// A page-1 response is compared with the held list only by the
									// ids of its first and last videos. For example, held ids A…F
									// and new ids A…F count as unchanged, and onSuccess gets false
									// as its second flag. New ids G…F replace the list, and the
									// flag is true.
									VideoDetail oldStartVideo = videos.get(0);
									VideoDetail newStartVideo = vos.get(0);

									VideoDetail oldEndVideo = videos.get(videos.size() - 1);
									VideoDetail newEndVideo = vos.get(vos.size() - 1);

									if (oldStartVideo.getId().equals(newStartVideo.getId())
											&& oldEndVideo.getId().equals(newEndVideo.getId())) {

										if (callback != null) {
											System.out.println("test" + tag + "数据没有变化");
											callback.onSuccess(videos, false, false, null);
										}
									} else {

										videos = vos;

										if (callback != null) {
											System.out.println("test" + tag + "数据有变化");
											callback.onSuccess(videos, true, false, null);
										}
									}
								}

							} else {
								if (callback != null) {
									videos.addAll(vos);

									// Only appended pages pass the current time as the fourth
									// argument.
									callback.onSuccess(videos, true, false, new Date());

								}
							}
							assert videos != null;
							// The date of the last held video, which is the oldest loaded one when
							// pages append older items, becomes the request's lastRefreshTime for
							// the next call.
							lastRefreshTime = videos.get(videos.size() - 1).getCurDate();
						}

						else {
							ToastUtil.showErrorToast(activity,
									activity.getResources().getString(R.string.no_data));
						}

					}

					@Override
					public void onFailure2(HttpException ex, String msg) {
						if (callback != null) {
							callback.onFailure(msg);
						}

					}

				});
	}

	@Override
	protected void onItemClick2(AdapterView<?> parent, View view, int position, long id) {
		if (videos != null && !videos.isEmpty()) {
			// The list's header views come before the videos.
			recordEvent("视频", videos.get(position - listView.getHeaderViewsCount()).getId());

		}
	}

	@Override
	public void clearData() {
		// Emptying the list makes the next page-1 response create the list afresh, with the third
		// flag true.
		if (videos != null && !videos.isEmpty()) {
			videos.clear();
		}

	}

}
