/*
 * Carries an error code and message beside a UserInfoVO body. The setters keep whatever reference
 * they receive, so the body object is shared with whoever passed it in.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Reply with the profile of the user. */
public class GetPersonalInfoResponse {
    private String errorCode;
    private String errorMsg;
    private UserInfoVO body;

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

    public UserInfoVO getBody() {
        return body;
    }

    public void setBody(UserInfoVO body) {
        this.body = body;
    }
}
