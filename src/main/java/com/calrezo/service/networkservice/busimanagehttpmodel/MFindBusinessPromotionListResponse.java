/*
 * Carries one reply as an error code, an error message and an MProPagedResult body. The three
 * fields are stored and returned unchanged, and each is null until set.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

/** Reply envelope whose body is one page of promotions. */
public class MFindBusinessPromotionListResponse {
    private String errorCode;
    private String errorMsg;
    private MProPagedResult body;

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

    public MProPagedResult getBody() {
        return body;
    }

    /**
     * Holds the passed result object itself, not a copy, so edits to it later appear here.
     */
    public void setBody(MProPagedResult body) {
        this.body = body;
    }
}
