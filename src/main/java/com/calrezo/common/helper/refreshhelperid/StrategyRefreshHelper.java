/*
 * Loads strategy entries for one category, or for all categories when categoryId is null, in pages
 * sized by the base class. The oldest id seen so far serves as the paging key. loadPage resets
 * oldestId on page 1 and calls fetchStrategies, which sends the user id, token, device info,
 * category, oldestId and pageSize. A response with error code "1" and a non-empty body updates the
 * id bounds and replaces or extends the strategies list before onSuccess is called. Other codes
 * and empty bodies call onEmpty, and HTTP errors pass their message to onFailure.
 */
package com.calrezo.common.helper.refreshhelperid;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.calrezo.service.HJBoxService;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.GetStrategyListResponse;
import com.calrezo.service.networkservice.httpmodel.StrategyList;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class StrategyRefreshHelper extends IdRefreshHelperBase {

    protected List<StrategyList> strategies = null;

    /** 攻略分类，null for all categories. */
    private final String categoryId;

    public StrategyRefreshHelper(Activity activity, HJBoxService service, String type) {
        super(activity, service);
        // The constructor's type argument becomes the category filter for every request this
        // helper sends.
        this.categoryId = type;
    }

    @Override
    protected void loadPage(final int page, final DataCallback callback) {
        if (page == 1) {
            // Zero means no oldest id is known yet: the first request goes out with 0, and
            // updateIdRange swaps it for Long.MAX_VALUE before taking the minimum.
            this.oldestId = 0;
        }
        fetchStrategies(page, callback);
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id) {

    }

    private void fetchStrategies(final int page, final DataCallback callback) {
        UserTokenVO usertodken = this.session.getUserToken();
        String usertoken = usertodken == null ? null : usertodken.getToken();
        String userId = usertodken == null ? null : usertodken.getUserId();
        String deviceinfo = AppUtils.getDeviceInfo();
        // The user id comes before the token in this call, unlike the other helpers; pageSize is
        // boxed to Integer for the client method.
        this.client.getStrategyList(userId, usertoken, deviceinfo, categoryId, this.oldestId, Integer.valueOf(this.pageSize),
                new TypeReference<GetStrategyListResponse>() { },
                new NetworkApi.ResultCallback<GetStrategyListResponse>() {

                    @Override
                    public void onSuccess2(String requestTag, GetStrategyListResponse result) {

                        Log.i("攻略", "_refreshData" + requestTag);
                        // equals on getErrorCode() needs a non-null code; anything other than "1"
                        // falls to onEmpty even when a body is present.
                        if (result.getErrorCode().equals("1") && result.getBody() != null && !result.getBody().isEmpty()) {
                            List<StrategyList> list = result.getBody();
                            updateIdRange(list);
                            boolean isReplace = false;
                            if (page == 1) {
                                // Page 1 adopts the response list, so page 2 results are appended
                                // into it; other page numbers leave strategies as it is and still
                                // report it.
                                strategies = list;
                                isReplace = true;
                            } else if (page == 2) {
                                if (strategies == null) {
                                    strategies = list;
                                } else {
                                    strategies.addAll(list);
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(strategies, isReplace);
                            }
                        } else {
                            if (callback != null) {
                                callback.onEmpty();// 数据区域为空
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

    /**
     * 分别从列表中存储最大与最小ID，用于列表向下和向上分页加载
     */
    private void updateIdRange(List<StrategyList> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Example: after a refresh oldestId goes from 0 to MAX_VALUE, and ids 210, 198 and 205
        // leave it at 198 for the next request; cursor rises to at least 210 and is never reset.
        if (this.oldestId == 0) {
            this.oldestId = Long.MAX_VALUE;
        }
        for (StrategyList item : list) {
            if (item.getId() > this.cursor) {
                this.cursor = item.getId();
            }
            if (item.getId() < this.oldestId) {
                this.oldestId = item.getId();
            }
        }
    }

    @Override
    public void clearData() {
        // Clears in place, keeping the same list object that was handed to onSuccess.
        if (this.strategies == null || this.strategies.isEmpty()) {
            return;
        }
        this.strategies.clear();
    }
}
