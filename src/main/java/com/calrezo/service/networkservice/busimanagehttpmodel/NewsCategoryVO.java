/*
 * Holds one news category as a name string and an int status.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

/** A news category; status 0 means shown by default. */
public class NewsCategoryVO {
    private String nameCn;
    /**
     * Primitive int, so a category whose status was never set reads as 0.
     */
    private int status;

    public String getNameCn() {
        return nameCn;
    }

    public void setNameCn(String nameCn) {
        this.nameCn = nameCn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
