/*
 * Middle level of a place tree. An HJProvince lists HJCity entries, and each HJCity lists its
 * HJDistrict entries through list. The code and name are free strings with no format check.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.List;

/** A city with its districts. */
public class HJCity {
    private String code;
    private String name;
    private List<HJDistrict> list;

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

    public List<HJDistrict> getList() {
        return list;
    }

    public void setList(List<HJDistrict> list) {
        this.list = list;
    }
}
