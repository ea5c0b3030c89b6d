/*
 * Holds the reply to binding a box to a merchant login: an error code, an error message and a
 * nested body whose only field is an integer login status. It is a plain bean with no checks, and
 * every value arrives through a setter.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Reply to binding a box to a merchant login. */
public class BindUidWithUserResponse {
    private String errorCode;
    private String errorMsg;
    private LoginResult body;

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

    public LoginResult getBody() {
        return body;
    }

    public void setBody(LoginResult body) {
        this.body = body;
    }

    /** Login status code, 5 = success. */
    public static class LoginResult {
        /**
         * A primitive int, so it reads 0 when never set, which is not the success value named
         * above.
         */
        private int loginStatus;

        public int getLoginStatus() {
            return loginStatus;
        }

        public void setLoginStatus(int loginStatus) {
            this.loginStatus = loginStatus;
        }
    }
}
