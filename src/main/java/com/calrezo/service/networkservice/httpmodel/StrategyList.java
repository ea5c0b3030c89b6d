/*
 * One card with a numeric id, a name, an image URL and a source. StrategyVO has the same four
 * fields, yet the two classes are separate types and cannot be used in place of each other in
 * code.
 */
package com.calrezo.service.networkservice.httpmodel;

/** One strategy card of a strategy list. */
public class StrategyList {
    private long id;
    private String name;
    private String imgUrl;
    private String source;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
