/*
 * Wraps one TicketDetailVO body with error code and message strings, with no logic beyond the
 * accessors.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Reply with the detail of a ticket. */
public class FindUTicketDetailResponse {
    private String errorCode;
    private String errorMsg;
    /**
     * Null until set, so check for null before reading ticket fields.
     */
    private TicketDetailVO body;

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

    public TicketDetailVO getBody() {
        return body;
    }

    public void setBody(TicketDetailVO body) {
        this.body = body;
    }
}
