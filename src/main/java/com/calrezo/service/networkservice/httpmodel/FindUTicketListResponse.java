/*
 * Reply envelope whose body is a FindUTicketListResult, which itself holds a total count and a
 * list of tickets.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Reply with a page of tickets. */
public class FindUTicketListResponse {
    private String errorCode;
    private String errorMsg;
    /**
     * Null until set, so the count and list can be reached only after a null check.
     */
    private FindUTicketListResult body;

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

    public FindUTicketListResult getBody() {
        return body;
    }

    public void setBody(FindUTicketListResult body) {
        this.body = body;
    }
}
