package com.calrezo.service.networkservice.httpmodel;

import java.util.List;

/** Detail of a ticket: the shops it can be used at. */
public class TicketDetailVO {
    private List<BaseBusinessVO> businessList;

    public List<BaseBusinessVO> getBusinessList() {
        return businessList;
    }

    public void setBusinessList(List<BaseBusinessVO> businessList) {
        this.businessList = businessList;
    }
}
