/*
 * Wraps one BusinessDetail record with an error code and message; all three are plain fields set
 * and read through accessors.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Reply with one business record. */
public class FindBusinessDetailResponse {
    private String errorCode;
    private String errorMsg;
    /**
     * Null until set; the getter returns the same instance, so changes to it reach this reply.
     */
    private BusinessDetail body;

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

    public BusinessDetail getBody() {
        return body;
    }

    public void setBody(BusinessDetail body) {
        this.body = body;
    }
}
