/*
 * Holds one title and content text pair behind plain getters and setters, with no checks.
 */
package com.calrezo.module.newuser.model;

public class UserDetail {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
