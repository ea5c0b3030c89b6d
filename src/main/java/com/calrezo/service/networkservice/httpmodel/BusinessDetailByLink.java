/*
 * Carries the subset of business fields read from a group-buy link: category, name, phone,
 * address, license code and image, and one picture. Every field is a String and is null until set;
 * the class only stores and returns them.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Business data read from a group-buy link. */
public class BusinessDetailByLink {
    /**
     * Category is text here, as it is in BusinessDetail, so the value can be copied across without
     * conversion.
     */
    private String category;
    private String businessName;
    private String phoneNumber;
    private String address;
    private String licenseCode;
    private String licenseImg;
    /**
     * A picture reference separate from licenseImg; the class keeps the two independent.
     */
    private String image;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
