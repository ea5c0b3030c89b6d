/*
 * Serializable bean with two strings, read and written through plain accessors.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.io.Serializable;

/** User id and session token. */
public class UserTokenVO implements Serializable {
    /**
     * Stays 1L so stored instances keep deserializing; changing it breaks reading ones written
     * earlier.
     */
    private static final long serialVersionUID = 1L;

    private String userId;
    private String token;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
