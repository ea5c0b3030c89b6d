/*
 * Wraps a BusinessDetailByLink body with the error code and message strings that come with it; the
 * class only stores and returns the three values.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Reply with business data read from a link. */
public class FindBusinessDetailByLinkResponse {
    private String errorCode;
    private String errorMsg;
    /**
     * Null until set, so test for null before reading its fields.
     */
    private BusinessDetailByLink body;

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

    public BusinessDetailByLink getBody() {
        return body;
    }

    public void setBody(BusinessDetailByLink body) {
        this.body = body;
    }
}
