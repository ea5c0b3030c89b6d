/*
 * Loads potential users page by page by tag. loadData sends the tag with PAGE_SIZE and pageIndex.
 * On page one the response list replaces the held list, with isFirstRefresh true only when nothing
 * was held; later pages are appended. There is no id comparison, so every non-empty response
 * reports isChanged true, and the refresh time passed on is null.
 */
package com.calrezo.common.helper.refreshhelper;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.busimanagehttpmodel.MFindPagedByTagResponse;
import com.calrezo.service.networkservice.busimanagehttpmodel.MUserModelVO;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 推广的潜在用户信息刷新
 */
public class PotentialUserRefreshHelper extends AbstractRefreshHelper{

    /**
     * Set once in the constructor and sent unchanged with every request.
     */
    private String tag;
    private List<MUserModelVO> users;//用户信息集合
    private List<MUserModelVO> unusedUsers;

    public PotentialUserRefreshHelper(Activity a,String str) {
        super(a);
        this.tag=str;
    }

    @Override
    protected void loadData(final RefreshCallback callback) {
        //查询数据
        networkService.findPagedByTag(3, tag, PAGE_SIZE, pageIndex, new TypeReference<MFindPagedByTagResponse>() {
        }, new NetworkApi.ResultCallback<MFindPagedByTagResponse>() {
            @Override
            public void onSuccess2(String message, MFindPagedByTagResponse response) {
                String errorCode = response.getErrorCode();
                // A code other than "1", a null body or an empty result list is reported as empty,
                // which sends the base class to showPage.
                if (errorCode.equals("1") == false || response.getBody() == null || response.getBody().getResultList().isEmpty()) {//数据出错
                    if (callback!=null){
                        callback.onEmpty();
                    }
                }else {
                    List<MUserModelVO> resultList = response.getBody().getResultList();
                    if (pageIndex==1){//第一次请求或者刷新操作
                        // Also true after clearData, so the next refresh reports isFirstRefresh
                        // again.
                        if (users == null || users.isEmpty()){//第一次请求
                            users = resultList;
                            if (callback!=null){
                                callback.onSuccess(users,true,true,null);
                            }
                        }else {//刷新
                            users = resultList;
                            if (callback!=null){
                                callback.onSuccess(users,true,false,null);
                            }
                        }
                    }else {//下一页
                        if (callback!=null){
                            // Appends into the list object taken from the page-one response.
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
     * Taps on a potential user do nothing.
     */
    @Override
    protected void onItemClick2(AdapterView<?> arg0, View arg1, int position, long id) {

    }

    @Override
    public void clearData() {
        // Empties the held list in place; the same object was passed to onSuccess.
        if (users!=null&&!users.isEmpty()){
            users.clear();
        }
    }
}
