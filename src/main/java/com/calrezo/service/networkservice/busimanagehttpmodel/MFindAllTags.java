/*
 * Groups three separate MAllTagVO lists, one per tag kind noted beside each field. Each getter
 * returns the very list given to its setter, so a caller that mutates it changes the held data;
 * unset lists are null.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

import java.util.List;

public class MFindAllTags {
    private List<MAllTagVO> systemTag; //系统标签
    private List<MAllTagVO> userTag;   //用户标签
    private List<MAllTagVO> areaTag;   //地区标签


    public List<MAllTagVO> getSystemTag() {
        return systemTag;
    }

    public void setSystemTag(List<MAllTagVO> systemTag) {
        this.systemTag = systemTag;
    }

    public List<MAllTagVO> getUserTag() {
        return userTag;
    }

    public void setUserTag(List<MAllTagVO> userTag) {
        this.userTag = userTag;
    }

    public List<MAllTagVO> getAreaTag() {
        return areaTag;
    }

    public void setAreaTag(List<MAllTagVO> areaTag) {
        this.areaTag = areaTag;
    }

}
