/*
 * Reply holder with a string error code, a message and a ClaimVO body, each set and read back
 * unchanged.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Reply with the claim of the user. */
public class findClaimResponse {
    private String errorCode;
    private String errorMsg;
    /**
     * Typed as ClaimVO, so the reply carries one claim object; it reads null until setBody is
     * called.
     */
    private ClaimVO body;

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

    public ClaimVO getBody() {
        return body;
    }

    public void setBody(ClaimVO body) {
        this.body = body;
    }
}
