/*
 * Loads business statistics users page by page, filtered by keyword and period. Page one replaces
 * the held list, reporting isFirstRefresh true only when nothing was held, and later pages are
 * appended. Every non-empty response reports isChanged true and a null refresh time.
 */
package com.calrezo.common.helper.refreshhelper;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.busimanagehttpmodel.MFindPagedBusinessStatisticsResponse;
import com.calrezo.service.networkservice.busimanagehttpmodel.MStaticUserModelVO;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 统计推广用户刷新
 */
public class UserStatisticsRefreshHelper extends AbstractRefreshHelper {

    private String keyword;
    private int period;
    private List<MStaticUserModelVO> users;
    private List<MStaticUserModelVO> unusedUsers;

    /**
     * The int passed as type is stored and later sent as period.
     */
    public UserStatisticsRefreshHelper(Activity a,String str,int type) {
        super(a);
        this.keyword=str;
        this.period=type;
    }

    @Override
    protected void loadData(final RefreshCallback callback) {
        // Besides keyword, PAGE_SIZE, pageIndex and period, the request carries a fixed first
        // argument and two nulls.
        networkService.findPagedBusinessStatistics(3,keyword,PAGE_SIZE,pageIndex,null,null,period, new TypeReference<MFindPagedBusinessStatisticsResponse>() {
        }, new NetworkApi.ResultCallback<MFindPagedBusinessStatisticsResponse>() {
            @Override
            public void onSuccess2(String message, MFindPagedBusinessStatisticsResponse response) {
                String errorCode = response.getErrorCode();
                // A code other than "1", a null body or an empty result list is reported as empty,
                // so the base class shows its empty page.
                if (errorCode.equals("1") == false || response.getBody() == null || response.getBody().getResultList().isEmpty()) {//数据出错
                    if (callback!=null){
                        callback.onEmpty();
                    }
                }else {
                    List<MStaticUserModelVO> resultList = response.getBody().getResultList();
                    if (pageIndex==1){//第一次请求或者刷新操作
                        // Also true after clearData, so the next refresh counts as a first load.
                        if (users == null || users.isEmpty()){//第一次请求
                            users = resultList;
                            if (callback!=null){
                                callback.onSuccess(users,true,true,null);
                            }
                        }else {//刷新
                            users=resultList;
                            if (callback!=null){
                                callback.onSuccess(users,true,false,null);
                            }

                        }
                    }else {//下一页
                        if (callback!=null){
                            // Appends into the list taken from the page-one response; the base
                            // class has already advanced pageIndex.
                            users.addAll(resultList);
                            callback.onSuccess(users,true,false,null);
                        }
                    }
                }
            }

            @Override
            public void onFailure2(HttpException error, String msg) {
                if (callback!=null){
                    callback.onFailure(msg);
                }
            }
        });
    }

    /**
     * Taps on a user row do nothing.
     */
    @Override
    protected void onItemClick2(AdapterView<?> arg0, View arg1, int position, long id) {

    }

    @Override
    public void clearData() {
        // Empties in place; the same object was passed to onSuccess.
        if (users!=null && !users.isEmpty()){
            users.clear();
        }
    }
}
