/*
 * Carries one reply as an error code, an error message and an MUserModelDetailResult body. The
 * fields are stored and returned without checks, and each is null until set.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

/** Reply envelope whose body is one page of visit details. */
public class MFindPagedStatisticsDetailResponse {
    private String errorCode;
    private String errorMsg;
    private MUserModelDetailResult body;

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

    public MUserModelDetailResult getBody() {
        return body;
    }

    /**
     * Keeps the given result object by reference, so later changes to it show through getBody.
     */
    public void setBody(MUserModelDetailResult body) {
        this.body = body;
    }
}
