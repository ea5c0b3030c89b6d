/*
 * Reply wrapper whose body is a list of StrategyCategoryVO. The list reference is stored and
 * returned as is, so the caller and this object see the same list, and an unset body is null, not
 * empty.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.List;

/** Reply listing strategy categories. */
public class GetStrategyCategoriesResponse {
    private String errorCode;
    private String errorMsg;
    private List<StrategyCategoryVO> body;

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

    public List<StrategyCategoryVO> getBody() {
        return body;
    }

    public void setBody(List<StrategyCategoryVO> body) {
        this.body = body;
    }
}
