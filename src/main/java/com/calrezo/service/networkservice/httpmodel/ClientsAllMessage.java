/*
 * Pairs one Attribute value with a list of Client entries. Both start null, and each setter
 * replaces the stored value rather than merging into it.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.ArrayList;

/** Box rates plus the clients connected to it. */
public class ClientsAllMessage {
    private Attribute attribute;
    /**
     * Declared as ArrayList rather than List, so the setter accepts only that concrete type.
     */
    private ArrayList<Client> clients;

    public Attribute getAttribute() {
        return attribute;
    }

    public void setAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

    public ArrayList<Client> getClients() {
        return clients;
    }

    public void setClients(ArrayList<Client> clients) {
        this.clients = clients;
    }
}
