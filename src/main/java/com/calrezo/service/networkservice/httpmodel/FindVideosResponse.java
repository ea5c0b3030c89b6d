/*
 * Reply envelope whose body is an ArrayList of VideoDetail entries, kept with error code and
 * message strings.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.ArrayList;

/** Reply listing videos. */
public class FindVideosResponse {
    private String errorCode;
    private String errorMsg;
    /**
     * Null until set; the getter returns the stored list itself.
     */
    private ArrayList<VideoDetail> body;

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

    public ArrayList<VideoDetail> getBody() {
        return body;
    }

    public void setBody(ArrayList<VideoDetail> body) {
        this.body = body;
    }
}
