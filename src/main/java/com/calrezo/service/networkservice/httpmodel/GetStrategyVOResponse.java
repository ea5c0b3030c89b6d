/*
 * Same shape as the other list replies but typed to StrategyVO. Error code, message and body are
 * independent fields, and a null body means none was set, which differs from an empty list.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.List;

/** Reply listing the strategy carousel. */
public class GetStrategyVOResponse {
    private String errorCode;
    private String errorMsg;
    private List<StrategyVO> body;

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

    public List<StrategyVO> getBody() {
        return body;
    }

    public void setBody(List<StrategyVO> body) {
        this.body = body;
    }
}
