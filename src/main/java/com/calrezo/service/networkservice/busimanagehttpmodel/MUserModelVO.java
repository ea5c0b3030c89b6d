/*
 * Holds one user row as an int status and three string identifiers. The strings are null until
 * set, and nothing requires any of them to be present.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

/** A potential user: status 1 is anonymous, otherwise registered. */
public class MUserModelVO {
    /**
     * Primitive int defaulting to 0; the setter accepts any value without a range check.
     */
    private int status;
    private String uuid;
    private String macId;
    private String phone;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMacId() {
        return macId;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
