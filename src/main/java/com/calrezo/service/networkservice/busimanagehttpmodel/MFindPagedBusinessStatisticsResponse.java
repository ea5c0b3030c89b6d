/*
 * Carries one reply as an error code, an error message and an MUserModelPagedResult body. The
 * fields are stored and returned without checks, and each is null until set.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

/** Reply envelope whose body is one page of user statistics. */
public class MFindPagedBusinessStatisticsResponse {
    private String errorCode;
    private String errorMsg;
    private MUserModelPagedResult body;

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

    public MUserModelPagedResult getBody() {
        return body;
    }

    /**
     * Keeps the given result object by reference, so later changes to it show through getBody.
     */
    public void setBody(MUserModelPagedResult body) {
        this.body = body;
    }
}
