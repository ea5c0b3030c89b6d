/*
 * Reply wrapper listing StrategyList cards beside an error code and message. setBody keeps the
 * given list itself rather than a copy, so edits to that list after the call change what getBody
 * returns.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.List;

/** Reply listing strategy cards. */
public class GetStrategyListResponse {
    private String errorCode;
    private String errorMsg;
    private List<StrategyList> body;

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

    public List<StrategyList> getBody() {
        return body;
    }

    public void setBody(List<StrategyList> body) {
        this.body = body;
    }
}
