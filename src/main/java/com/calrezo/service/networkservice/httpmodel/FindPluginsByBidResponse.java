/*
 * Reply envelope whose body lists UserPluginVO entries, paired with error code and message
 * strings.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.List;

/** Reply listing the boxes of a business. */
public class FindPluginsByBidResponse {
    private String errorCode;
    private String errorMsg;
    /**
     * Null until set; the getter returns the stored list itself, so callers share it.
     */
    private List<UserPluginVO> body;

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

    public List<UserPluginVO> getBody() {
        return body;
    }

    public void setBody(List<UserPluginVO> body) {
        this.body = body;
    }
}
