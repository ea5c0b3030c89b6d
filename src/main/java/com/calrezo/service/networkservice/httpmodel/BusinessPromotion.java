/*
 * One promotion list entry reduced to an id and a numeric type, made serializable so it can be
 * passed as a whole.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.io.Serializable;

/** One entry of a business promotion list. */
public class BusinessPromotion implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    /**
     * A primitive int, so it reads 0 when unset.
     */
    private int type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
