/*
 * Reply envelope whose body is an ArrayList of UserMonitorVO records, held with error code and
 * message strings and no logic.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.ArrayList;

/** Reply listing security checks. */
public class FindCheckHistoryResponse {
    private String errorCode;
    private String errorMsg;
    /**
     * Typed as ArrayList, so the setter accepts only that concrete class; null until set.
     */
    private ArrayList<UserMonitorVO> body;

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

    public ArrayList<UserMonitorVO> getBody() {
        return body;
    }

    public void setBody(ArrayList<UserMonitorVO> body) {
        this.body = body;
    }
}
