/*
 * Carries one reply as an error code, an error message and an MTicketPagedResult body. The class
 * only stores and returns these values, and each is null until set.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

/** Reply envelope whose body is one page of redeemed tickets. */
public class MFindBusinessConversionCodeListResponse {
    private String errorCode;
    private String errorMsg;
    private MTicketPagedResult body;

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

    public MTicketPagedResult getBody() {
        return body;
    }

    /**
     * Keeps the given result object by reference, so later changes to it show through getBody.
     */
    public void setBody(MTicketPagedResult body) {
        this.body = body;
    }
}
