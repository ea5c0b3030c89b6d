/*
 * Data for one picture: its text content, an image URL and a second string named original. Each is
 * stored and returned unchanged with no checks, so any of them may be null.
 */
package com.calrezo.service.networkservice.httpmodel;

/** One picture of a photo gallery. */
public class ImageDetail {
    private String content;
    private String imageUrl;
    private String original;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }
}
