/*
 * Card or coupon record that can be written with standard Java serialization. It holds ids, the
 * owning business, text, type and status codes, an issue count, a validation code, images, a
 * validity window and a category. The two ids are boxed Long values that can be null, while type,
 * status and issueCount are primitive ints that read as 0 when unset. The Dates are stored by
 * reference, so callers share them.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.io.Serializable;
import java.util.Date;

/** A card or coupon. */
public class TicketVO implements Serializable {
    /**
     * Explicit serialization version, so Java does not compute one from the class shape. While it
     * stays 1, adding a field still lets older serialized tickets load, with the new field left at
     * its default.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so null means no id was set, unlike the primitive int fields below, which
     * default to 0.
     */
    private Long id;
    private Long userTicketId;
    private String businessId;
    private String businessName;
    private String title;
    private String content;
    /**
     * type and status are plain int codes; no allowed values are checked here.
     */
    private int type;
    private int status;
    private int issueCount;
    private String validateCode;
    private String storeImage;
    private String headImage;
    private Date beginDate;
    private Date endDate;
    private String categoryId;
    private String categoryName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserTicketId() {
        return userTicketId;
    }

    public void setUserTicketId(Long userTicketId) {
        this.userTicketId = userTicketId;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIssueCount() {
        return issueCount;
    }

    public void setIssueCount(int issueCount) {
        this.issueCount = issueCount;
    }

    public String getValidateCode() {
        return validateCode;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }

    public String getStoreImage() {
        return storeImage;
    }

    public void setStoreImage(String storeImage) {
        this.storeImage = storeImage;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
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

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
