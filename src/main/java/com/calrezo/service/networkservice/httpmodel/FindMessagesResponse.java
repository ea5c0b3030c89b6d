/*
 * Reply envelope whose body is a list of MessageVo entries, with error code and message strings
 * beside it.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.List;

/** Reply listing messages. */
public class FindMessagesResponse {
    private String errorCode;
    private String errorMsg;
    /**
     * Null until set; edits to the returned list change this reply.
     */
    private List<MessageVo> body;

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

    public List<MessageVo> getBody() {
        return body;
    }

    public void setBody(List<MessageVo> body) {
        this.body = body;
    }
}
