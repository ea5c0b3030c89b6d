/*
 * Reply wrapper listing NewsVO items in an ArrayList body. The instance passed to setBody is kept
 * and returned by getBody, so changes made through either reference are shared, and the body stays
 * null until set.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.ArrayList;

/** Reply listing news. */
public class HJNewsResponse {
    private String errorCode;
    private String errorMsg;
    private ArrayList<NewsVO> body;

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

    public ArrayList<NewsVO> getBody() {
        return body;
    }

    public void setBody(ArrayList<NewsVO> body) {
        this.body = body;
    }
}
