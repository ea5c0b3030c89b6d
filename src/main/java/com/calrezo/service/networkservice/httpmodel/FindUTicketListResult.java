/*
 * Pairs an int total with an ArrayList of TicketVO entries; the class does not derive one from the
 * other.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.ArrayList;

/** A page of tickets with the total count. */
public class FindUTicketListResult {
    /**
     * Reads 0 when unset and may differ from the list size, since nothing ties the two together.
     */
    private int totalNumber;
    private ArrayList<TicketVO> ticketVos;

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public ArrayList<TicketVO> getTicketVos() {
        return ticketVos;
    }

    public void setTicketVos(ArrayList<TicketVO> ticketVos) {
        this.ticketVos = ticketVos;
    }
}
