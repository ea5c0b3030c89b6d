/*
 * Reply envelope with error code and message strings and a body that lists parent categories, each
 * holding its children in BusinessCategoryResultVO.categorys.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.List;

/** Reply listing the industry categories. */
public class FindAllCategoriesResponse {
    private String errorCode;
    private String errorMsg;
    /**
     * Null until set; the getter returns the stored list itself, not a copy.
     */
    private List<BusinessCategoryResultVO> body;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public List<BusinessCategoryResultVO> getBody() {
        return body;
    }

    public void setBody(List<BusinessCategoryResultVO> body) {
        this.body = body;
    }
}
