/*
 * Reply envelope for position types: error code and message strings plus a list of PositionVO
 * entries as the body, with no logic of its own.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.List;

/** Reply listing the address position types. */
public class FindAllPositionTypeResponse {
    private String errorCode;
    private String errorMsg;
    /**
     * Null until set; the getter hands back the stored list itself.
     */
    private List<PositionVO> body;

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

    public List<PositionVO> getBody() {
        return body;
    }

    public void setBody(List<PositionVO> body) {
        this.body = body;
    }
}
