/*
 * Carries one reply as an error code, an error message and a list of NewsCategoryVO items, with no
 * checks or defaults beyond null.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

import java.util.List;

/** Reply envelope whose body lists the news categories. */
public class FindNewsCategoriesResponse {
    private String errorCode;
    private String errorMsg;
    private List<NewsCategoryVO> body;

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

    public List<NewsCategoryVO> getBody() {
        return body;
    }

    /**
     * Stores the caller's list reference itself rather than a copy, so later changes to that list
     * show through getBody.
     */
    public void setBody(List<NewsCategoryVO> body) {
        this.body = body;
    }
}
