/*
 * Pairs an error code and message with a list of MSubBusinessVO entries and the id, name and flag
 * of a parent business. The fields are independent: nothing ties errorCode to whether body is
 * filled, so callers check each one. The flag defaults to false, and the strings and list stay
 * null until set.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

import java.util.List;

public class MFindPromotionSubBusinessResponse {
    private String errorCode;
    private String errorMsg;
    private List<MSubBusinessVO>  body;
    private boolean              fatherBusiness;
    private String               fatherBusinessId;
    private String               fatherBusinessName;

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

    public List<MSubBusinessVO> getBody() {
        return body;
    }

    public void setBody(List<MSubBusinessVO> body) {
        this.body = body;
    }

    /**
     * The boolean getter uses the is- prefix, the JavaBean form for boolean properties; it reads
     * false until setFatherBusiness is called.
     */
    public boolean isFatherBusiness() {
        return fatherBusiness;
    }

    public void setFatherBusiness(boolean fatherBusiness) {
        this.fatherBusiness = fatherBusiness;
    }

    public String getFatherBusinessId() {
        return fatherBusinessId;
    }

    public void setFatherBusinessId(String fatherBusinessId) {
        this.fatherBusinessId = fatherBusinessId;
    }

    public String getFatherBusinessName() {
        return fatherBusinessName;
    }

    public void setFatherBusinessName(String fatherBusinessName) {
        this.fatherBusinessName = fatherBusinessName;
    }
}
