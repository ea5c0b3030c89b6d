/*
 * Loads statistics detail records page by page, filtered by the type, keyword, user id, city,
 * channel and time range given at construction. On page one the response list replaces the held
 * list, with isFirstRefresh true only when nothing was held; later pages are appended. Every
 * non-empty response reports isChanged true and a null refresh time.
 */
package com.calrezo.common.helper.refreshhelper;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.busimanagehttpmodel.MFindPagedStatisticsDetailResponse;
import com.calrezo.service.networkservice.busimanagehttpmodel.MUserModelDetailVO;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 统计推广记录详情刷新
 */
public class StoreRecordRefreshHelper extends AbstractRefreshHelper {

    private List<MUserModelDetailVO> details;
    private int type;
    private String keyword;
    private String startTime;
    private String endTime;
    private String city;
    private String channel;
    private String userId;

    private List<MUserModelDetailVO> unusedDetails;

    /**
     * Parameters are stored under different names: businessType becomes channel and tag becomes
     * userId, and the factory passes its weId as city.
     */
    public StoreRecordRefreshHelper(Activity a, int type, String key, String startTime, String endTime, String city, String businessType, String tag) {
        super(a);
        this.type=type;
        this.keyword=key;
        this.startTime=startTime;
        this.endTime=endTime;
        this.city=city;
        this.channel=businessType;
        this.userId=tag;
    }

    @Override
    protected void loadData(final RefreshCallback callback) {

        // Every filter is sent unchanged on each request; only pageIndex changes between pulls.
        networkService.findPagedStatisticsDetail(type,keyword,userId,city,channel, PAGE_SIZE, pageIndex, startTime, endTime, new TypeReference<MFindPagedStatisticsDetailResponse>() {
        }, new NetworkApi.ResultCallback<MFindPagedStatisticsDetailResponse>() {
            @Override
            public void onSuccess2(String message, MFindPagedStatisticsDetailResponse response) {
                String errorCode = response.getErrorCode();
                // A code other than "1", a null body or an empty result list is reported as empty.
                if (errorCode.equals("1") == false || response.getBody() == null || response.getBody().getResultList().isEmpty()) {//数据出错
                    if (callback!=null){
                        callback.onEmpty();
                    }
                }else {
                    List<MUserModelDetailVO> resultList = response.getBody().getResultList();
                    if (pageIndex==1){//第一次请求或者刷新操作
                        // Also true after clearData, so the next refresh counts as a first load.
                        if (details == null || details.isEmpty()){//第一次请求
                            details = resultList;
                            if (callback!=null){
                                callback.onSuccess(details,true,true,null);
                            }
                        }else {//刷新
                            details=resultList;
                            if (callback!=null){
                                callback.onSuccess(details,true,false,null);
                            }

                        }
                    }else {//下一页
                        if (callback!=null){
                            // Appends into the list taken from the page-one response.
                            details.addAll(resultList);
                            callback.onSuccess(details,true,false,null);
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
     * Taps on a record do nothing.
     */
    @Override
    protected void onItemClick2(AdapterView<?> arg0, View arg1, int position, long id) {

    }

    @Override
    public void clearData() {
        // Empties in place; the same object was passed to onSuccess.
        if (details!=null && !details.isEmpty()){
            details.clear();
        }
    }
}
