/*
 * Summary of one gallery with an id, a title, a source, a picture count and a list of thumbnail
 * URLs. imageCount is kept apart from thumbImgs, so nothing here makes the count match the number
 * of thumbnails in the list.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.List;

/** One photo gallery of the gallery list. */
public class ImageNews {
    private long id;
    private String title;
    private String source;
    /**
     * Primitive int, so an unset count reads as 0.
     */
    private int imageCount;
    private List<String> thumbImgs;

    public long getId() {
        return id;
    }

    public void setId(long id) {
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

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public List<String> getThumbImgs() {
        return thumbImgs;
    }

    public void setThumbImgs(List<String> thumbImgs) {
        this.thumbImgs = thumbImgs;
    }
}
