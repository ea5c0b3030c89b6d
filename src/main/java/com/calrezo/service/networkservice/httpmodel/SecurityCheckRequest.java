/*
 * Security check result bound for upload. It holds a user id and address, two id strings named
 * macId and hMacId, and two int flags. status and isFake are plain ints with no range checked
 * here, so an unset one reads as 0.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Result of a Wi-Fi security check to upload. */
public class SecurityCheckRequest {
    private String userId;
    private String address;
    private String macId;
    private String hMacId;
    private int status;
    private int isFake;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMacId() {
        return macId;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    /**
     * The accessors for hMacId are spelled gethMacId and sethMacId, keeping the field's lower-case
     * first letter.
     */
    public String gethMacId() {
        return hMacId;
    }

    public void sethMacId(String hMacId) {
        this.hMacId = hMacId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsFake() {
        return isFake;
    }

    public void setIsFake(int isFake) {
        this.isFake = isFake;
    }
}
