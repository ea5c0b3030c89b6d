/*
 * One article with a name, a source, an image URL, a time string, body content and an origin URL.
 * contentTime is held as text rather than a Date, so no date parsing happens here. Every field is
 * a plain get/set pair and stays null until set.
 */
package com.calrezo.service.networkservice.httpmodel;

/** One strategy article. */
public class StrategyDetail {
    private String name;
    private String source;
    private String imgUrl;
    private String contentTime;
    private String content;
    private String originUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContentTime() {
        return contentTime;
    }

    public void setContentTime(String contentTime) {
        this.contentTime = contentTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }
}
