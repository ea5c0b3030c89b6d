/*
 * Reply holder with a string error code, an error message and a string body, filled through
 * setters and read back unchanged.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Reply to a file upload; the body is the file URL. */
public class UploadFileResponse {
    /**
     * Held as text rather than a number, so callers compare it as a string.
     */
    private String errorCode;
    private String errorMsg;
    private String body;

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

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
