/*
 * Carries one reply as an error code, an error message and an MFindAllTags body. The fields are
 * plain, unchecked and null until their setters run.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

/** Reply envelope whose body holds the system, user and area tags. */
public class MFindAllTagsResponse {
    private String errorCode;
    private String errorMsg;
    private MFindAllTags body;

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

    public MFindAllTags getBody() {
        return body;
    }

    /**
     * Keeps the given body object by reference rather than copying it.
     */
    public void setBody(MFindAllTags body) {
        this.body = body;
    }
}
