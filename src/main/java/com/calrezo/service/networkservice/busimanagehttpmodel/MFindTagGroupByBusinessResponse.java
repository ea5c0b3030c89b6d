/*
 * Carries one reply as an error code, an error message and a list of MAllTagVO items, the same
 * shape as the area-tag reply. Nothing is validated, and each field is null until set.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

import java.util.List;

/** Reply envelope whose body lists the tags grouped under a business. */
public class MFindTagGroupByBusinessResponse {
    private String errorCode;
    private String errorMsg;
    private List<MAllTagVO> body;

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

    public List<MAllTagVO> getBody() {
        return body;
    }

    /**
     * Keeps the caller's list itself, so edits made to it later are visible through getBody.
     */
    public void setBody(List<MAllTagVO> body) {
        this.body = body;
    }
}
