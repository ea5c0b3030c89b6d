/*
 * Serializable pair of the hMacId string and a name, with plain accessors.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.io.Serializable;

/** A box bound to the user. */
public class UserPluginVO implements Serializable {
    /**
     * Fixed at 1L; changing it makes instances serialized before the change fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String hMacId;
    private String name;

    public String gethMacId() {
        return hMacId;
    }

    public void sethMacId(String hMacId) {
        this.hMacId = hMacId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
