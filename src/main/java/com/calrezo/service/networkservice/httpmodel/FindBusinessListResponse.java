/*
 * Reply envelope whose body is a list of BusinessVO entries, held alongside error code and message
 * strings.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.List;

/** Reply listing businesses. */
public class FindBusinessListResponse {
    private String errorCode;
    private String errorMsg;
    /**
     * Null until set and returned without copying, so callers share the stored list.
     */
    private List<BusinessVO> body;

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

    public List<BusinessVO> getBody() {
        return body;
    }

    public void setBody(List<BusinessVO> body) {
        this.body = body;
    }
}
