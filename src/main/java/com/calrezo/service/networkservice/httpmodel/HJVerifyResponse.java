/*
 * Reply wrapper that keeps randomString and signature as fields of their own, beside the error
 * code and message and outside the body. The body is typed as Object, so any value may be stored
 * in it, and a reader has to cast it before use.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Reply to a box verification: a random string and its signature. */
public class HJVerifyResponse {
    private String errorCode;
    private String errorMsg;
    private String randomString;
    private String signature;
    private Object body;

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

    public String getRandomString() {
        return randomString;
    }

    public void setRandomString(String randomString) {
        this.randomString = randomString;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }
}
