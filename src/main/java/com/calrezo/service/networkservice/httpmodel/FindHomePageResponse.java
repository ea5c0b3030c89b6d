/*
 * Carries an error code and message plus a nested HomePage body whose only field is an image
 * string.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Reply with the splash page image. */
public class FindHomePageResponse {
    private String errorCode;
    private String errorMsg;
    /**
     * Null until set, so a caller must check it before asking for the image.
     */
    private HomePage body;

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

    public HomePage getBody() {
        return body;
    }

    public void setBody(HomePage body) {
        this.body = body;
    }

    /** Splash page data. */
    public static class HomePage {
        /**
         * An image reference kept as a string; null when unset.
         */
        private String image;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
