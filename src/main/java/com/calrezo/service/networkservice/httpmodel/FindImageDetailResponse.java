/*
 * Reply envelope whose body lists ImageDetail entries, stored with error code and message strings
 * and not processed.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.List;

/** Reply listing the pictures of a gallery. */
public class FindImageDetailResponse {
    private String errorCode;
    private String errorMsg;
    /**
     * Null until set; the getter shares the stored list with the caller.
     */
    private List<ImageDetail> body;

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

    public List<ImageDetail> getBody() {
        return body;
    }

    public void setBody(List<ImageDetail> body) {
        this.body = body;
    }
}
