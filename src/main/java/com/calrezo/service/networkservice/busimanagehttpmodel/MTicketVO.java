/*
 * Holds one ticket row as a title, a validation code and a date. Each is stored and returned
 * without checks and is null until set.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

import java.util.Date;

/** A redeemed ticket: promotion title, validation code and redemption time. */
public class MTicketVO {
    private String title;
    private String validateCode;
    private Date lastUpdateDate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValidateCode() {
        return validateCode;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    /**
     * Keeps the Date object passed in, so mutating it later also changes this ticket's date.
     */
    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }
}
