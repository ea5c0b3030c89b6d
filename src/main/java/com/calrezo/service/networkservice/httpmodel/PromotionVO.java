/*
 * A promotion as shown in a list, with a numeric id, the business name, text, image URL strings, a
 * validity window and the businesses taking part. The window is two separate Dates with no check
 * that one precedes the other. businessList holds BaseBusinessVO entries stored by reference, so
 * changes made through the caller's list show up here.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.Date;
import java.util.List;

/** One promotion shown to users. */
public class PromotionVO {
    private long id;
    private String businessName;
    private String title;
    private String content;
    private String image;
    /**
     * image, headImage and storeImage are separate strings, and none is derived from another, so
     * each must be set on its own.
     */
    private String headImage;
    private String storeImage;
    private Date beginDate;
    private Date endDate;
    /**
     * Null until setBusinessList is called; an empty list and a missing one are different states.
     */
    private List<BaseBusinessVO> businessList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getStoreImage() {
        return storeImage;
    }

    public void setStoreImage(String storeImage) {
        this.storeImage = storeImage;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public List<BaseBusinessVO> getBusinessList() {
        return businessList;
    }

    public void setBusinessList(List<BaseBusinessVO> businessList) {
        this.businessList = businessList;
    }
}
