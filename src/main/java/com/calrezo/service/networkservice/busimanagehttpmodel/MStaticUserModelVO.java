/*
 * Holds one user row of the visit statistics as plain fields: an int status, four string
 * identifiers, the date of the last visit and an int visit count. Each value is stored and
 * returned unchanged, and the strings and date are null until set.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

import java.util.Date;

/** A user in the visit statistics, with the last visit and the visit count. */
public class MStaticUserModelVO {
    /**
     * Primitive int, so a status that was never set reads as 0.
     */
    private int status;
    private String uuid;
    private String macId;
    private String phone;
    private String userId;
    /**
     * Stored by reference, so changing the Date after setting it changes what the getter returns.
     */
    private Date lastLandingDate;
    /**
     * Defaults to 0 when never set, which cannot be told apart from a real count of zero.
     */
    private int landingCount;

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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getLastLandingDate() {
        return lastLandingDate;
    }

    public void setLastLandingDate(Date lastLandingDate) {
        this.lastLandingDate = lastLandingDate;
    }

    public int getLandingCount() {
        return landingCount;
    }

    public void setLandingCount(int landingCount) {
        this.landingCount = landingCount;
    }
}
