/*
 * Reply wrapper pairing an error code and message with a list of image URL strings. Nothing here
 * ties the error fields to the body, so a reply can carry both, either or neither.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.List;

/** Reply listing banner image URLs. */
public class GetBannerPics {
    private String errorCode;
    private String errorMsg;
    private List<String> body;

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

    public List<String> getBody() {
        return body;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through
     * getBody.
     */
    public void setBody(List<String> body) {
        this.body = body;
    }
}
