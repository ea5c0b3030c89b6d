/*
 * Holds a sub-business as two strings, an id and a name, both null until set; the id is kept as a
 * String, not a number.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

/** A sub-business taking part in a promotion. */
public class MSubBusinessVO {
    private String id;
    private String businessName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }
}
