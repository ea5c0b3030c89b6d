/*
 * Describes one business tied to a user: its id, name and address, two integer state fields, the
 * user's role, id and phone, and picture and phone references. It is a serializable bean with no
 * logic; each value is stored and returned exactly as set.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.io.Serializable;

/** A business linked to the user. */
public class BusinessVO implements Serializable {
    /**
     * A fixed version id, so the serialization runtime uses 1 instead of computing one from the
     * class shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The id is a String here, unlike the long ids used by the category classes.
     */
    private String id;
    private String businessName;
    private String address;
    /**
     * status and isActive are separate primitive ints, both 0 when unset; the class never relates
     * one to the other.
     */
    private int status;
    private int isActive;
    private String roleId;
    private String userId;
    /**
     * userPhone and phoneNumber are independent fields; the class never copies one into the other.
     */
    private String userPhone;
    private String storeImg;
    private String image;
    private String phoneNumber;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getStoreImg() {
        return storeImg;
    }

    public void setStoreImg(String storeImg) {
        this.storeImg = storeImg;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
