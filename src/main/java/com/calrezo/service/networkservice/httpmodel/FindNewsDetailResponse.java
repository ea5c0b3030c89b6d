/*
 * Wraps one FindNewsDetail article as the body, along with the reply's error code and message
 * strings.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Reply with one news article. */
public class FindNewsDetailResponse {
    private String errorCode;
    private String errorMsg;
    /**
     * Null until set, so test for null before reading the article fields.
     */
    private FindNewsDetail body;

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

    public FindNewsDetail getBody() {
        return body;
    }

    public void setBody(FindNewsDetail body) {
        this.body = body;
    }
}
