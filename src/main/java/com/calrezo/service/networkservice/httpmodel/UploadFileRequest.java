/*
 * Plain holder for an upload: id, token, raw bytes and file type, stored and returned with no
 * checks.
 */
package com.calrezo.service.networkservice.httpmodel;

/** A file to upload. */
public class UploadFileRequest {
    private String id;
    private String token;
    /**
     * Kept by reference: setContent stores the caller's array and getContent returns that same
     * array, so edits made after setting show up here.
     */
    private byte[] content;
    private String fileType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
