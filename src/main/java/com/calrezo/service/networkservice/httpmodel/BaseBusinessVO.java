package com.calrezo.service.networkservice.httpmodel;

/** A shop a ticket or promotion can be used at: phone and address. */
public class BaseBusinessVO {
    private String phone;
    private String address;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
