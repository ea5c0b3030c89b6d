/*
 * Reply envelope listing BusinessPromotion entries, each holding only an id and a type, next to
 * error code and message strings.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.List;

/** Reply listing business promotions. */
public class FindBusinessPromotionListResponse {
    private String errorCode;
    private String errorMsg;
    /**
     * Null until set; the getter returns the stored list, not a copy, so edits to it affect this
     * reply.
     */
    private List<BusinessPromotion> body;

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

    public List<BusinessPromotion> getBody() {
        return body;
    }

    public void setBody(List<BusinessPromotion> body) {
        this.body = body;
    }
}
