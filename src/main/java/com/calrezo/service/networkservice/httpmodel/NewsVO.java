/*
 * Summary of one news item with a string id, text fields, a Date and a list of thumbnail URLs.
 * Both the Date and the list are kept by reference, so the caller and this object share them, and
 * an unset list is null, not empty.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.Date;
import java.util.List;

/** One news item of a news list. */
public class NewsVO {
    private String id;
    private String title;
    private String source;
    private Date curDate;
    private List<String> thumbImgs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public List<String> getThumbImgs() {
        return thumbImgs;
    }

    public void setThumbImgs(List<String> thumbImgs) {
        this.thumbImgs = thumbImgs;
    }
}
