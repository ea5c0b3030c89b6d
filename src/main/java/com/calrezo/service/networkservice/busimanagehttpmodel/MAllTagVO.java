/*
 * Serializable holder for one tag with two separate identifiers, id and tagId, plus a name and a
 * string type. Setters store values without checks, and both Long ids may be null.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

import java.io.Serializable;

/** A selectable tag; type is "1" or "2", and id is filled from tagId where needed. */
public class MAllTagVO implements Serializable {
    /**
     * Fixed at 1, so serialized data written before a change to the fields would still be read
     * into the new layout without a version error.
     */
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long tagId;
    private String tagName;
    private String type;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
