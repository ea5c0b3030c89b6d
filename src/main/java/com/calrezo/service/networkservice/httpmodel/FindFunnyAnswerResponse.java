/*
 * Carries a list of FunnyAnswer entries together with the reply's error code and message, through
 * accessors only.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.ArrayList;

/** Reply listing funny answers. */
public class FindFunnyAnswerResponse {
    private String errorCode;
    private String errorMsg;
    /**
     * An ArrayList rather than a List, null until set and returned without copying.
     */
    private ArrayList<FunnyAnswer> body;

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

    public ArrayList<FunnyAnswer> getBody() {
        return body;
    }

    public void setBody(ArrayList<FunnyAnswer> body) {
        this.body = body;
    }
}
