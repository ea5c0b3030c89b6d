/*
 * Carries an error code, an error message and a single boolean result, with no logic beyond the
 * getters and setters.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Reply with a boolean body. */
public class BooleanResponse {
    private String errorCode;
    private String errorMsg;
    /**
     * A primitive, so it reads false when never set, and a missing result cannot be told apart
     * from an explicit false.
     */
    private boolean body;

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

    public boolean getBody() {
        return body;
    }

    public void setBody(boolean body) {
        this.body = body;
    }
}
