/*
 * Wraps one StrategyDetail as its body next to an error code and message. No field is validated,
 * so the body may be present or null whatever the error code holds.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Reply with one strategy article. */
public class GetStrategyDetailResponse {
    private String errorCode;
    private String errorMsg;
    private StrategyDetail body;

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

    public StrategyDetail getBody() {
        return body;
    }

    public void setBody(StrategyDetail body) {
        this.body = body;
    }
}
