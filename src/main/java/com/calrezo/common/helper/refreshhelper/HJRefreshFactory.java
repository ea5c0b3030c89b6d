/*
 * Builds a RefreshHelper for a RefreshEnum value, with one overload per set of constructor
 * arguments. Java picks the overload from the argument types, and each overload then handles only
 * the enum values in its own switch. Any other value falls to default and returns null, so
 * createHelper(re_potentialUser, a, "x", boxService) yields null.
 */
package com.calrezo.common.helper.refreshhelper;

import android.app.Activity;

import com.calrezo.service.HJBoxService;

/**
 * 刷新帮助类工厂
 * 
 */
public class HJRefreshFactory {

    /**
     * re_news, re_joke and re_video go through the first overload, re_potentialUser and
     * re_userStatistics through the second, and each remaining value through its own overload.
     */
    public static enum RefreshEnum {

        re_news, re_joke,re_video, re_potentialUser, re_userStatistics,re_validationRecord,re_promoteList,re_storerecord
    }


    public static RefreshHelper createHelper(RefreshEnum type, Activity a, String str, HJBoxService boxService) {
        AbstractRefreshHelper abstractRefreshHelper = null;

        switch (type) {
        case re_news:
            abstractRefreshHelper = new NewsRefreshHelper(a, str, boxService);
            break;
        case re_joke:
            // The joke helper takes no string, so str is ignored here and boxService is set on the
            // field after construction.
            abstractRefreshHelper = new JokeRefreshHelper(a);
            abstractRefreshHelper.boxService = boxService;
            break;
        case re_video:
            abstractRefreshHelper = new VideoRefreshHelper(a, str);
            abstractRefreshHelper.boxService = boxService;
            break;
        default:
            break;
        }
        return abstractRefreshHelper;
    }

    public static RefreshHelper createHelper(RefreshEnum type, Activity a, String keyword, int userType) {
        AbstractRefreshHelper abstractRefreshHelper = null;

        switch (type) {
        case re_potentialUser:
            abstractRefreshHelper = new PotentialUserRefreshHelper(a, keyword);
            break;
        case re_userStatistics:
            abstractRefreshHelper = new UserStatisticsRefreshHelper(a, keyword, userType);
            break;
        default:
            break;
        }
        return abstractRefreshHelper;
    }

    public static RefreshHelper createHelper(RefreshEnum type, Activity a, String phoneNum, String promotionId, String businessId,String businessType) {
        ConversionCodeRefreshHelper abstractRefreshHelper = null;
        switch (type){
            case re_validationRecord:
                abstractRefreshHelper = new ConversionCodeRefreshHelper(a,phoneNum, promotionId,businessId,businessType);
                break;
            default:break;

        }
        return abstractRefreshHelper;
    }

    /**
     * The arguments are stored by position in PromoteListRefreshHelper: businessId as keyword,
     * servicesId as status, userId as type and userIdentity as promoteType.
     */
    public static RefreshHelper createHelper(RefreshEnum type, Activity a, String businessId, String servicesId,String userId,int userIdentity) {
        PromoteListRefreshHelper abstractRefreshHelper = null;
        switch (type){
            case re_promoteList:
                abstractRefreshHelper = new PromoteListRefreshHelper(a,businessId, servicesId, userId,userIdentity);
                break;
            default:break;

        }
        return abstractRefreshHelper;
    }

    /**
     * Arguments reach StoreRecordRefreshHelper by position, so period becomes its type, weId its
     * city, and userId the value it stores as userId.
     */
    public static RefreshHelper createHelper(RefreshEnum type, Activity a, int period, String key,String startTime, String endTime, String weId, String businessType,String userId) {
        StoreRecordRefreshHelper abstractRefreshHelper = null;
        switch (type){
            case re_storerecord:
                abstractRefreshHelper = new StoreRecordRefreshHelper(a,period,key,startTime,endTime,weId,businessType,userId);
                break;
            default:break;

        }
        return abstractRefreshHelper;
    }

}
