package com.calrezo.service.networkservice.busimanagehttpmodel;

/** A tag of a promotion: type 1 user feature, 2 trade area, 3 customer group. */
public class MTagVO {
    private int type;
    private String tagName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
