/*
 * Holds a list of ImageNews entries as the body next to error code and message strings, through
 * accessors only.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.List;

/** Reply listing photo galleries. */
public class FindImageNewsListResponse {
    private String errorCode;
    private String errorMsg;
    /**
     * Null until set and returned as the same list reference.
     */
    private List<ImageNews> body;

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

    public List<ImageNews> getBody() {
        return body;
    }

    public void setBody(List<ImageNews> body) {
        this.body = body;
    }
}
