/*
 * Reply wrapper holding an error code, an error message and a ClientsAllMessage body. Each setter
 * stores its argument as given and each getter returns it unchanged, so an unset body reads as
 * null.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Reply with the clients of a box. */
public class GetClientsResponse {
    private String errorCode;
    private String errorMsg;
    private ClientsAllMessage body;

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

    public ClientsAllMessage getBody() {
        return body;
    }

    public void setBody(ClientsAllMessage body) {
        this.body = body;
    }
}
