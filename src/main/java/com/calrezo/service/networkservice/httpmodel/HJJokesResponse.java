/*
 * Reply wrapper listing JokesVO items. The body is typed as the concrete ArrayList rather than
 * List, so setBody accepts only an ArrayList and stores that same instance without copying it.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.ArrayList;

/** Reply listing jokes. */
public class HJJokesResponse {
    private String errorCode;
    private String errorMsg;
    private ArrayList<JokesVO> body;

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

    public ArrayList<JokesVO> getBody() {
        return body;
    }

    public void setBody(ArrayList<JokesVO> body) {
        this.body = body;
    }
}
