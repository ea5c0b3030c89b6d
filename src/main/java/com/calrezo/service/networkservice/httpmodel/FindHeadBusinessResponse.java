/*
 * Reply envelope listing HeadBusiness entries with error code and message strings; it stores and
 * returns values unchanged.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.ArrayList;

/** Reply listing head stores. */
public class FindHeadBusinessResponse {
    private String errorCode;
    private String errorMsg;
    /**
     * Null until set; callers get the stored ArrayList itself.
     */
    private ArrayList<HeadBusiness> body;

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

    public ArrayList<HeadBusiness> getBody() {
        return body;
    }

    public void setBody(ArrayList<HeadBusiness> body) {
        this.body = body;
    }
}
