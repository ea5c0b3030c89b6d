package com.calrezo.service.networkservice.httpmodel;

/** One administrator of a business, shown by phone number. */
public class BusinessAdmin {
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
