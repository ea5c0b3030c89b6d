/*
 * Pair of an id and a business name, both strings. The id is text rather than a number, so no
 * numeric range applies to it.
 */
package com.calrezo.service.networkservice.httpmodel;

/** A head store a branch can belong to. */
public class HeadBusiness {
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
