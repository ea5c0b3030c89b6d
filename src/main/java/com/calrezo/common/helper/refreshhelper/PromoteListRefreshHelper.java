/*
 * Loads a page of promotions filtered by keyword, status, type and promotion kind, and keeps them
 * in one list. loadData turns the promoteType setting into a list of kinds and sends it with the
 * current user id, PAGE_SIZE and pageIndex. Page one replaces the list and later pages are
 * appended. Each non-empty response reports isChanged true and a null refresh time.
 */
package com.calrezo.common.helper.refreshhelper;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.busimanagehttpmodel.MFindBusinessPromotionListResponse;
import com.calrezo.service.networkservice.busimanagehttpmodel.MPromotionVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 查询推广的分享刷新
 */
public class PromoteListRefreshHelper extends AbstractRefreshHelper {


    private List<MPromotionVO> promotions;

    private String keyword;
    private String status;
    private String type;
    private int promoteType;

    /**
     * Arguments are stored by position under different names: businessId as keyword, servicesId as
     * status, userId as type and userIdentity as promoteType.
     */
    public PromoteListRefreshHelper(Activity a, String businessId, String servicesId, String userId, int userIdentity) {
        super(a);
        this.keyword=businessId;
        this.status=servicesId;
        this.type=userId;
        this.promoteType = userIdentity;
    }

    @Override
    protected void loadData(final RefreshCallback callback) {

        UserTokenVO userToken = sessionManager.getUserToken();
        // A missing token sends a null user id.
        String userId = userToken==null?null:userToken.getUserId();
        // This local list hides the field of the same name. A setting of 3 sends [1, 2, 3] and 0
        // sends null; any other value v sends [v], so 2 sends [2].
        List<Integer> promoteType = new ArrayList<>();
        if (this.promoteType==3){
            promoteType.add(1);
            promoteType.add(2);
            promoteType.add(3);
        }else if (this.promoteType==0){
            promoteType=null;
        }else {
            promoteType.add(this.promoteType);
        }
        networkService.findMerchantPromotionList(userId, keyword, "", status, type, 0, null, promoteType,
                PAGE_SIZE, pageIndex, new TypeReference<MFindBusinessPromotionListResponse>() {
        }, new NetworkApi.ResultCallback<MFindBusinessPromotionListResponse>() {
            @Override
            public void onSuccess2(String message, MFindBusinessPromotionListResponse response) {
                String errorCode = response.getErrorCode();
                // A null result list is checked before isEmpty and also counts as empty.
                if (errorCode.equals("1")==false || response.getBody() == null || response.getBody().getResultList()==null || response.getBody().getResultList().isEmpty()){//数据出错
                    if (callback!=null){
                        callback.onEmpty();
                    }
                }else {
                    List<MPromotionVO> resultList = response.getBody().getResultList();
                    if (pageIndex==1){//第一次请求或者刷新操作
                        // Also true after clearData, so the next refresh is reported as a first
                        // load.
                        if (promotions==null || promotions.isEmpty()){//第一次请求
                            promotions = resultList;
                            if (callback!=null){
                                callback.onSuccess(promotions,true,true,null);
                            }
                        }else {//刷新
                            promotions=resultList;
                            if (callback!=null){
                                callback.onSuccess(promotions,true,false,null);
                            }
                        }
                    }else {//下一页
                        if (callback!=null){
                            // Appends into the list taken from the earlier page-one response.
                            promotions.addAll(resultList);
                            callback.onSuccess(promotions,true,false,null);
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

    @Override
    protected void onItemClick2(AdapterView<?> arg0, View arg1, int position, long id) {

    }



    @Override
    public void clearData() {
        // Empties in place; the same object was passed to onSuccess.
        if (promotions!=null && !promotions.isEmpty()){
            promotions.clear();
        }
    }
}
