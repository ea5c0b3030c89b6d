/*
 * A hotspot report to send, made of a user id, a MAC id, a business name and an address. All four
 * are strings with no format check, and each setter stores its value as given, so an unset field
 * stays null.
 */
package com.calrezo.service.networkservice.httpmodel;

/** A reported hotspot waiting to be sent. */
public class ReportPlugin {
    private String userId;
    private String macId;
    private String businessName;
    private String address;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMacId() {
        return macId;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
