/*
 * Wraps a single Promotion body with the reply's error code and message strings; there is no other
 * logic.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Reply with one business promotion. */
public class FindBusinessPromotionDetailResponse {
    private String errorCode;
    private String errorMsg;
    /**
     * Null until set, so check for null before reading its fields.
     */
    private Promotion body;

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

    public Promotion getBody() {
        return body;
    }

    public void setBody(Promotion body) {
        this.body = body;
    }
}
