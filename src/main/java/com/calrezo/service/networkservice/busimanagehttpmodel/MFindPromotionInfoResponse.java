/*
 * Carries one reply as an error code, an error message and a single MPromotionVO body. Each field
 * is plain and null until set.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

/** Reply envelope whose body is one promotion. */
public class MFindPromotionInfoResponse {
    private String errorCode;
    private String errorMsg;
    private MPromotionVO body;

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

    public MPromotionVO getBody() {
        return body;
    }

    /**
     * Keeps the given MPromotionVO by reference, so later edits to that promotion object appear
     * through getBody.
     */
    public void setBody(MPromotionVO body) {
        this.body = body;
    }
}
