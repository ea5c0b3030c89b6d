/*
 * Holds a code, a name and a date for one record behind plain getters and setters.
 */
package com.calrezo.module.newuser.model;

import java.util.Date;

public class UserRecord {
    private String code;
    private String name;
    private Date date;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes this record.
     */
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
