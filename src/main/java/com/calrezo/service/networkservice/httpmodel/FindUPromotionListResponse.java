/*
 * Carries a list of PromotionVO entries with the reply's error code and message, through accessors
 * only.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.List;

/** Reply listing promotions. */
public class FindUPromotionListResponse {
    private String errorCode;
    private String errorMsg;
    /**
     * Null until set and handed back without copying.
     */
    private List<PromotionVO> body;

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

    public List<PromotionVO> getBody() {
        return body;
    }

    public void setBody(List<PromotionVO> body) {
        this.body = body;
    }
}
