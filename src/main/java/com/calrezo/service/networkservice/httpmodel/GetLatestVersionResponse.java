/*
 * Reply wrapper whose body is the nested VersionInfo. VersionInfo is a static class, so it can be
 * built on its own with no outer reply instance. Error code, message and body are set
 * independently, so a reply carrying an error may still hold a body, or a null one.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Reply with the latest app version. */
public class GetLatestVersionResponse {
    private String errorCode;
    private String errorMsg;
    private VersionInfo body;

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

    public VersionInfo getBody() {
        return body;
    }

    public void setBody(VersionInfo body) {
        this.body = body;
    }

    /** Version name, download link and size. */
    public static class VersionInfo {
        private String version;
        private String link;
        /**
         * Primitive int, so a reply without a size reads as 0 and cannot be told apart from a real
         * size of 0.
         */
        private int size;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }
    }
}
