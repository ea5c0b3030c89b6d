/*
 * Reply wrapper whose numeric body is stored as a primitive long. Because a long can't be null, a
 * missing body and a body of 0 read the same.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Reply with a numeric body. */
public class LongResponse {
    private String errorCode;
    private String errorMsg;
    private long body;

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

    public long getBody() {
        return body;
    }

    public void setBody(long body) {
        this.body = body;
    }
}
