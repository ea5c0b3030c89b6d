/*
 * Mutable bean for one list entry: five string fields and a date, each with a plain getter and
 * setter and no validation. Fields that were never set read null.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.Date;

/** One video of a video list. */
public class VideoDetail {
    private String id;
    private String title;
    private String source;
    private String thumbImg;
    private String url;
    /**
     * Stored and returned by reference, not copied, so a caller who changes the Date after setting
     * it also changes this entry.
     */
    private Date curDate;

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

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getCurDate() {
        return curDate;
    }

    public void setCurDate(Date curDate) {
        this.curDate = curDate;
    }
}
