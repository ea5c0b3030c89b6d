/*
 * Loads news for one city page by page, keeps the items in a single list, and opens a detail
 * screen when an item is tapped. loadData follows the same path as the joke helper. Page one
 * starts, keeps or replaces the list by comparing first and last ids, and later pages are
 * appended. lastRefreshTime takes the date of the last held item for the next request. A tap
 * starts HJNewsDetailsActivity with the tapped item's id, then records the event under the city
 * name.
 */
package com.calrezo.common.helper.refreshhelper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.calrezo.module.news.activity.HJNewsDetailsActivity;
import com.calrezo.service.HJBoxService;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.HJNewsResponse;
import com.calrezo.service.networkservice.httpmodel.NewsVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.type.TypeReference;

public class NewsRefreshHelper extends AbstractRefreshHelper {

    /**
     * Sent as the city filter and reused as the event class for clicks; when null, the rewrite in
     * loadData is skipped.
     */
    private String city = null;
    private Date lastUpdateTime;
    protected ArrayList<NewsVO> news = null;
    private Activity activity3;

    public NewsRefreshHelper(Activity a, String str, HJBoxService boxService) {
        super(a);
        city = str;
        // Set here directly, whereas the factory assigns boxService for the joke and video
        // helpers.
        this.boxService = boxService;
        activity3 = a;
    }

    @Override
    protected void loadData(final RefreshCallback callback) {
        UserTokenVO token = sessionManager.getUserToken();
        String userId = (null == token ? null : token.getUserId());
        String appKey = AppUtils.getAppKey();
        String appInfo = AppUtils.getAppInfo(activity3);

        if (city != null) {
            // The exact value "西安" is rewritten to "西安市" and stored back, so the new value is sent
            // from then on and used for click events.
            city = city.equals("西安") ? "西安市" : city;
        }
        networkService.findNews(userId, appKey, appInfo, null, city, pageIndex + "", PAGE_SIZE + "", lastRefreshTime, new TypeReference<HJNewsResponse>() {
        }, new NetworkApi.ResultCallback<HJNewsResponse>() {

            @Override
            public void onSuccess2(String message, HJNewsResponse response) {
                if (response.getErrorCode().equals("1") == false || response.getBody() == null || response.getBody().isEmpty()) {// 数据为空
                    if (callback != null) {
                        callback.onEmpty();
                    }
                } else {
                    System.out.println("test" + city + "数据请求成功");

                    ArrayList<NewsVO> newList = response.getBody();
                    if (pageIndex == 1) {
                        // Also true after clearData has emptied the list, so the next refresh
                        // reports isFirstRefresh again.
                        if (news == null || news.isEmpty()) {// 第一次加载
                            news = response.getBody();
                            lastUpdateTime = new Date();
                            if (callback != null) {
                                callback.onSuccess(news, true, true, lastUpdateTime);// 请求成功之后，调用成功回调
                            }
                        } else {
                            System.out.println("test" + city + "不创建适配器");
                            // 比较两个list的第一条和最后一条的ID
                            NewsVO newsVO = news.get(0);
                            NewsVO newsVOR = newList.get(0);
                            NewsVO newsVO2 = news.get(news.size() - 1);
                            NewsVO newsVOR2 = newList.get(newList.size() - 1);

                            boolean oneId = newsVO.getId().equals(newsVOR.getId());
                            // A refreshed page whose first and last ids equal the cached ones is
                            // reported with isChanged false and the old lastUpdateTime; any
                            // difference replaces the list with the new page.
                            boolean twoId = oneId && newsVO2.getId().equals(newsVOR2.getId());
                            if (oneId && twoId) {// 首尾判断ID
                                if (callback != null) {
                                    callback.onSuccess(news, false, false, lastUpdateTime);// 请求成功之后，不更新界面
                                }
                            } else {
                                news = newList;
                                if (callback != null) {
                                    lastUpdateTime = new Date();
                                    callback.onSuccess(news, true, false, lastUpdateTime);// 更新界面
                                }
                            }
                        }
                    } else {// 加载下一页
                        if (callback != null) {
                            news.addAll(newList);
                            callback.onSuccess(news, true, false, lastUpdateTime);
                        }
                    }
                    assert news != null;
                    // Read from the list now held, so a no-change refresh keeps the cached last
                    // item's date.
                    lastRefreshTime = news.get(news.size() - 1).getCurDate();
                }
            }

            @Override
            public void onFailure2(HttpException error, String msg) {
                if (callback != null) {
                    callback.onFailure(msg);// 请求失败
                }
            }
        });
    }

    @Override
    protected void onItemClick2(AdapterView<?> arg0, View arg1, int position, long id) {
        // Ignores taps while nothing is loaded; otherwise position indexes news directly.
        if (news == null || news.isEmpty()) {
            return;
        }
        String itemId = news.get(position).getId();

        // 跳转到新闻详情页
        Intent i = new Intent(activity3, HJNewsDetailsActivity.class);
        // The detail screen receives only the item id, under the key "newsId".
        i.putExtra("newsId", itemId);
        activity3.startActivity(i);

        // Recorded after the detail screen is started; nothing is recorded when boxService is
        // null.
        recordEvent(city, itemId);

    }

    @Override
    public void clearData() {
        // Empties the shared list in place, so the next page-one response is treated as a first
        // load.
        if (news != null && !news.isEmpty()) {
            news.clear();
        }
    }
}
