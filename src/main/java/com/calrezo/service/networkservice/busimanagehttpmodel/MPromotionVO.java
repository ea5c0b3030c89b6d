/*
 * Holds one promotion's data as plain fields: nine int codes and counters, four strings and four
 * dates, each with a getter and setter that store and return the value unchanged. The int fields
 * default to 0 and the strings and dates to null, so an unset count reads as zero rather than as
 * missing. Nothing ties the fields together, so any rule between them has to be checked by the
 * caller.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

import java.util.Date;

/** A promotion or coupon campaign with its audit state, counts and dates. */
public class MPromotionVO {
    /**
     * Primitive int, so an id that was never set reads as 0, not null.
     */
    private int id;
    private int category;
    /**
     * status and promotionStatus are two separate codes; neither setter checks the other or limits
     * the range of values it accepts.
     */
    private int status;
    private int promotionStatus;
    private int channel;
    private int type;
    /**
     * totalCount, issueCount and usedCount are independent ints. Nothing here keeps usedCount at
     * or below issueCount, or issueCount at or below totalCount, and negative values are accepted.
     */
    private int totalCount;
    private int issueCount;
    private int usedCount;
    private String title;
    private String content;
    private String image;
    private String suggestion;
    /**
     * Date fields hold mutable objects by reference, so changing a Date after passing it to a
     * setter also changes what the matching getter returns.
     */
    private Date publishTime;
    private Date creationDate;
    /**
     * No check keeps beginDate before endDate, and either one may be null.
     */
    private Date beginDate;
    private Date endDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPromotionStatus() {
        return promotionStatus;
    }

    public void setPromotionStatus(int promotionStatus) {
        this.promotionStatus = promotionStatus;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getIssueCount() {
        return issueCount;
    }

    public void setIssueCount(int issueCount) {
        this.issueCount = issueCount;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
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

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public Date getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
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
}
