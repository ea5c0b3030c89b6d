/*
 * Carries one reply as an error code, an error message and a boxed Integer body, with no checks on
 * any field.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

/** Reply envelope whose body is a numeric result code. */
public class MIntegerResponse {
    private String errorCode;
    private String errorMsg;
    private Integer body;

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

    /**
     * Returns Integer, not int, so the body may be null; unboxing it into an int without checking
     * first throws NullPointerException.
     */
    public Integer getBody() {
        return body;
    }

    public void setBody(Integer body) {
        this.body = body;
    }
}
