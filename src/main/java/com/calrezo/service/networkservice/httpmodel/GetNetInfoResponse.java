/*
 * Reply wrapper holding an error code, an error message and a NetInformation body. The fields are
 * plain get/set pairs with no checks, so the body stays null until setBody is called.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Reply with the network state of a box. */
public class GetNetInfoResponse {
    private String errorCode;
    private String errorMsg;
    private NetInformation body;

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

    public NetInformation getBody() {
        return body;
    }

    public void setBody(NetInformation body) {
        this.body = body;
    }
}
