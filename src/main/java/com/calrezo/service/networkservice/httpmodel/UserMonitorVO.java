/*
 * One history record: numeric id, address, int status and creation time, with plain accessors.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.Date;

/** One entry of the security check history. */
public class UserMonitorVO {
    private long id;
    private String address;
    private int status;
    /**
     * The Date is stored and returned by reference, not copied, so changing it after setting also
     * changes this record; it stays null until set.
     */
    private Date creationDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }
}
