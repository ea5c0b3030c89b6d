/*
 * Holds one joke with a string id, its text, its source and a java.util.Date. setCurDate keeps the
 * given Date itself, so later changes to that mutable object show through getCurDate.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.Date;

/** One joke. */
public class JokesVO {
    private String id;
    private String content;
    private String source;
    private Date curDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Date getCurDate() {
        return curDate;
    }

    public void setCurDate(Date curDate) {
        this.curDate = curDate;
    }
}
