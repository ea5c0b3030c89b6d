/*
 * One message with a numeric id, an int type code, a title, a content string and a creation Date.
 * Each setter keeps its value as given.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.Date;

/** One message of the message list. */
public class MessageVo {
    private long id;
    /**
     * Plain int code. No set of allowed values is enforced here, and an unset type reads as 0.
     */
    private int type;
    private String title;
    private String content;
    private Date creationDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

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

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }
}
