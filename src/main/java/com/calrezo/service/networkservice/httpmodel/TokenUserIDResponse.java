/*
 * Maps a JSON reply with the keys errorMsg, errorCode and body onto fields through the
 * org.codehaus Jackson annotations, parsing the body as a RegisterResponseBody; a key absent from
 * the reply leaves its field at its null initial value.
 */
package com.calrezo.service.networkservice.httpmodel;

import org.codehaus.jackson.annotate.JsonProperty;

public class TokenUserIDResponse
{
    @JsonProperty("errorMsg")
    private String errorMsg = null;

    @JsonProperty("errorCode")
    private String errorCode = null;

    @JsonProperty("body")
    private RegisterResponseBody body = null;

    public String getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(String errorCode)
    {
        this.errorCode = errorCode;
    }



    public RegisterResponseBody getBody()
    {
        return body;
    }

    public void setBody(RegisterResponseBody body)
    {
        this.body = body;
    }

    public String getErrorMsg()
    {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg)
    {
        this.errorMsg = errorMsg;
    }
}
