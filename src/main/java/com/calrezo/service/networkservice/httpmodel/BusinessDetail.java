/*
 * Holds one business record as a flat bean: map position, review state, link and category, region
 * codes, contact data, license and photo references, and venue size counts. There is no behaviour:
 * each value is set and read on its own through the accessors, and nothing checks that the fields
 * agree, so a caller that changes one related field must update the others itself.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.Date;

/** Full record of a registered business as returned for editing. */
public class BusinessDetail {
    /**
     * Latitude and longitude are kept as text, so callers must parse them before any numeric use;
     * both are null when unset.
     */
    private String longitude;
    private String latitude;
    /**
     * A primitive int, so it reads 0 when never set; unlike positionType it can never be null.
     */
    private int type;
    /**
     * This class does not clear or check rejectReason and approveDate when type changes; each
     * keeps the value last set.
     */
    private String rejectReason;
    /**
     * A mutable Date: the getter returns the stored instance itself, so a caller that changes it
     * also changes this record.
     */
    private Date approveDate;
    private String businessLink;
    private String category;
    /**
     * The three region codes are independent strings; nothing checks that the county belongs to
     * the city or the city to the province.
     */
    private String provinceCode;
    private String cityCode;
    private String countyCode;
    /**
     * A boxed Integer, so it may be null; assigning a null result to an int unboxes it and throws
     * NullPointerException.
     */
    private Integer positionType;
    private String businessName;
    private String phoneNumber;
    private String contact;
    private String address;
    private String licenseCode;
    /**
     * licenseImg, storeImg and streetImg hold image references as strings; the class neither loads
     * nor validates them.
     */
    private String licenseImg;
    private String fatherBusinessName;
    private String storeImg;
    private String streetImg;
    /**
     * tables, floors and rooms are boxed too, so each may be null; test for null before using one
     * as an int.
     */
    private Integer tables;
    private Integer floors;
    private Integer rooms;
    /**
     * Stored as text rather than a number, so any unit or format is set by whoever fills it.
     */
    private String area;

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public Date getApproveDate() {
        return approveDate;
    }

    public void setApproveDate(Date approveDate) {
        this.approveDate = approveDate;
    }

    public String getBusinessLink() {
        return businessLink;
    }

    public void setBusinessLink(String businessLink) {
        this.businessLink = businessLink;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCountyCode() {
        return countyCode;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    public Integer getPositionType() {
        // Returns the stored boxed value, null included, with no default put in its place.
        return positionType;
    }

    public void setPositionType(Integer positionType) {
        this.positionType = positionType;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLicenseCode() {
        return licenseCode;
    }

    public void setLicenseCode(String licenseCode) {
        this.licenseCode = licenseCode;
    }

    public String getLicenseImg() {
        return licenseImg;
    }

    public void setLicenseImg(String licenseImg) {
        this.licenseImg = licenseImg;
    }

    public String getFatherBusinessName() {
        return fatherBusinessName;
    }

    public void setFatherBusinessName(String fatherBusinessName) {
        this.fatherBusinessName = fatherBusinessName;
    }

    public String getStoreImg() {
        return storeImg;
    }

    public void setStoreImg(String storeImg) {
        this.storeImg = storeImg;
    }

    public String getStreetImg() {
        return streetImg;
    }

    public void setStreetImg(String streetImg) {
        this.streetImg = streetImg;
    }

    public Integer getTables() {
        return tables;
    }

    public void setTables(Integer tables) {
        this.tables = tables;
    }

    public Integer getFloors() {
        return floors;
    }

    public void setFloors(Integer floors) {
        this.floors = floors;
    }

    public Integer getRooms() {
        return rooms;
    }

    public void setRooms(Integer rooms) {
        this.rooms = rooms;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
