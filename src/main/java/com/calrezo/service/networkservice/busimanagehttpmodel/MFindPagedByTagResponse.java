/*
 * Carries one reply as an error code, an error message and an MTagPagedResult body. The three
 * fields are stored unchanged, and each is null until set.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

/** Reply envelope whose body is one page of potential users. */
public class MFindPagedByTagResponse {
    private String errorCode;
    private String errorMsg;
    private MTagPagedResult body;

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

    public MTagPagedResult getBody() {
        return body;
    }

    /**
     * Holds the passed result object itself, so edits to it later appear through getBody.
     */
    public void setBody(MTagPagedResult body) {
        this.body = body;
    }
}
