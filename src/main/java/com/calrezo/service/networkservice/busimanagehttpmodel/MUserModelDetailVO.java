/*
 * Wraps a single mutable java.util.Date; the same Date object is stored and returned, not copied.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

import java.util.Date;

public class MUserModelDetailVO {
    private Date landingDate;

    public Date getLandingDate() {
        return landingDate;
    }

    public void setLandingDate(Date landingDate) {
        this.landingDate = landingDate;
    }
}
