/*
 * Promotion detail with a title, an int type, body text, a begin and an end Date, and a list of
 * tag strings. Nothing here checks that beginDate comes before endDate, and the Dates and the tag
 * list are shared with the caller, not copied.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.Date;
import java.util.List;

/** Detail of a business promotion. */
public class Promotion {
    private String title;
    /**
     * Plain int code with no allowed range enforced; an unset type reads as 0.
     */
    private int type;
    private String content;
    private Date beginDate;
    private Date endDate;
    private List<String> tags;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
