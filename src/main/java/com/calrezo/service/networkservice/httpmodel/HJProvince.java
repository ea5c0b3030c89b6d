/*
 * Top of the place tree. The list holds the HJCity entries of this province, and each of those in
 * turn holds its HJDistrict entries. Nothing here checks that the codes are unique.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.List;

/** A province with its cities. */
public class HJProvince {
    private String code;
    private String name;
    private List<HJCity> list;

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

    public List<HJCity> getList() {
        return list;
    }

    public void setList(List<HJCity> list) {
        this.list = list;
    }
}
