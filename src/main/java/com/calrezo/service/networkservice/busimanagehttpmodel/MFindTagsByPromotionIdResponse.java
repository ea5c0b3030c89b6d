/*
 * Carries one reply as an error code, an error message and a list of MTagVO items. The fields are
 * stored and returned without checks, and each is null until set.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

import java.util.List;

/** Reply envelope whose body lists the tags of one promotion. */
public class MFindTagsByPromotionIdResponse {
    private String errorCode;
    private String errorMsg;
    private List<MTagVO> body;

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

    public List<MTagVO> getBody() {
        return body;
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes to it show through
     * getBody.
     */
    public void setBody(List<MTagVO> body) {
        this.body = body;
    }
}
