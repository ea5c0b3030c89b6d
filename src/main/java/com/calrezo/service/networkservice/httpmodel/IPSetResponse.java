/*
 * Reply wrapper for a settings call whose body is typed as Object, so any value can be stored and
 * callers must cast it. errorCode and errorMsg sit beside the body as plain strings.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Reply to a box network setting. */
public class IPSetResponse {
    private String errorCode;
    private String errorMsg;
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

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }
}
