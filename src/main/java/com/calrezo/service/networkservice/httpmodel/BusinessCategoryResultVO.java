/*
 * Models a two-level category tree: a parent with an id and a name holding a list of
 * BusinessCategoryVO children, each with only its own id and name.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.List;

/** A parent industry category with its child categories. */
public class BusinessCategoryResultVO {
    private long id;
    private String name;
    /**
     * Null until set; the getter returns the same list, so edits to it change this object.
     */
    private List<BusinessCategoryVO> categorys;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<BusinessCategoryVO> getCategorys() {
        return categorys;
    }

    public void setCategorys(List<BusinessCategoryVO> categorys) {
        this.categorys = categorys;
    }
}
