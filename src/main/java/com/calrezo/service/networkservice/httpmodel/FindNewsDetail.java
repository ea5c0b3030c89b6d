/*
 * Holds one news article: its title, time, source, content text, thumbnail and original strings,
 * and a list of related NewsVO entries. It is a plain bean that stores and returns each value as
 * set.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.ArrayList;
import java.util.Date;

/** One news article with its related news. */
public class FindNewsDetail {
    private String title;
    /**
     * A mutable Date; the getter returns the stored instance, so changing it changes this article.
     */
    private Date contentTime;
    private String source;
    private String content;
    /**
     * An ArrayList of related entries, null until set and shared with callers rather than copied.
     */
    private ArrayList<NewsVO> relatedNews;
    private String thumbImg;
    /**
     * A plain string that is independent of content.
     */
    private String original;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getContentTime() {
        return contentTime;
    }

    public void setContentTime(Date contentTime) {
        this.contentTime = contentTime;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<NewsVO> getRelatedNews() {
        return relatedNews;
    }

    public void setRelatedNews(ArrayList<NewsVO> relatedNews) {
        this.relatedNews = relatedNews;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }
}
