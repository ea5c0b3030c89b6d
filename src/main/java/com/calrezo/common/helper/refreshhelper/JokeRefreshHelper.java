/*
 * Loads jokes a page at a time and keeps them in one list that the click handler indexes into.
 * loadData sends pageIndex, PAGE_SIZE and lastRefreshTime. A successful page one either starts the
 * list, keeps it when the first and last ids match the new page, or replaces it; later pages are
 * appended. After any non-empty response, lastRefreshTime becomes the date of the list's last item
 * and goes out with the next request.
 */
package com.calrezo.common.helper.refreshhelper;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.HJJokesResponse;
import com.calrezo.service.networkservice.httpmodel.JokesVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.type.TypeReference;

public class JokeRefreshHelper extends AbstractRefreshHelper {

    private static final String TAG = "HJJokeRefreshHelper";

    private String extra = null;
    /**
     * Time the list was last taken from a page-one response; an unchanged refresh or a load-more
     * passes the old value on.
     */
    private Date lastUpdateTime;
    private Activity activity2;

    protected ArrayList<JokesVO> jokes = null;

    public JokeRefreshHelper(Activity a) {
        super(a);
        activity2 = a;
    }



    @Override
    protected void loadData(final RefreshCallback callback) {
        UserTokenVO userToken = sessionManager.getUserToken();
        // Without a stored token the request goes out with a null user id.
        String userId = userToken == null ? null : userToken.getUserId();
        String appKey = AppUtils.getAppKey();
        String appInfo = AppUtils.getAppInfo(activity2);
        networkService.findJokes(userId, appKey, appInfo, pageIndex + "", PAGE_SIZE + "", lastRefreshTime, new TypeReference<HJJokesResponse>() {
        }, new NetworkApi.ResultCallback<HJJokesResponse>() {

            @Override
            public void onSuccess2(String message, HJJokesResponse response) {
                // Any code other than "1", or a null or empty body, is reported as empty, which
                // the base class turns into showPage.
                if (response.getErrorCode().equals("1") == false || response.getBody() == null || response.getBody().isEmpty()) {// 数据为空
                    if (callback != null) {
                        callback.onEmpty();
                    }
                } else {
                    ArrayList<JokesVO> jokesVOlist = response.getBody();
                    if (pageIndex == 1) {
                        // Also true after clearData has emptied the list, so the next refresh
                        // reports isFirstRefresh again.
                        if (jokes == null || jokes.isEmpty()) {// 第一次加载

                            jokes = response.getBody();
                            lastUpdateTime = new Date();
                            if (callback != null) {
                                callback.onSuccess(jokes, true, true, lastUpdateTime);// 请求成功之后，调用成功回调
                            }
                        } else {
                            JokesVO jokesVO = jokes.get(0);
                            JokesVO jokesVOR = jokesVOlist.get(0);

                            JokesVO jokesVO2 = jokes.get(jokes.size() - 1);
                            JokesVO jokesVOR2 = jokesVOlist.get(jokesVOlist.size() - 1);

                            boolean oneId = jokesVO.getId().equals(jokesVOR.getId());
                            // twoId already includes oneId, and both ends must match for no
                            // change. If two pages have left 20 jokes, the refresh compares the
                            // 20th cached id with the 10th new one; unless they match, the list is
                            // replaced by the 10 new jokes.
                            boolean twoId = oneId && jokesVO2.getId().equals(jokesVOR2.getId());
                            if (oneId && twoId) {// 首尾判断ID
                                if (callback != null) {
                                    callback.onSuccess(jokes, false, false, lastUpdateTime);// 请求成功之后，不更新界面
                                }
                            } else {

                                jokes = jokesVOlist;
                                if (callback != null) {
                                    lastUpdateTime = new Date();
                                    callback.onSuccess(jokes, true, false, lastUpdateTime);// 更新界面
                                }
                            }
                        }
                    } else {// 加载下一页
                        if (callback != null) {
                            jokes.addAll(jokesVOlist);
                            callback.onSuccess(jokes, true, false, lastUpdateTime);
                        }
                    }
                    assert jokes != null;
                    // Taken from whichever list is now held, so after a no-change refresh it is
                    // the date of the cached last item.
                    lastRefreshTime = jokes.get(jokes.size() - 1).getCurDate();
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

    /**
     * 记录段子点击事件
     */
    protected void onItemClick2(AdapterView<?> arg0, View arg1, int position, long id) {
        // The list position is used directly as the index into jokes, and the click is recorded
        // under the fixed event class with the joke id.
        if (jokes == null || jokes.isEmpty()) {
            return;
        }
        String itemId = jokes.get(position).getId();
        recordEvent("段子", itemId);
    }

    public void clearData() {
        // Empties the list in place; the same list object was handed to onSuccess, so a holder of
        // that reference sees it empty too.
        if (jokes != null && !jokes.isEmpty()) {
            jokes.clear();
        }
    }
}
