/*
 * Leaf of the region tree: a district name and zip code. RegionXmlHandler sets them from a
 * district element's first and second attributes.
 */
package com.calrezo.main.view;

/**
 * 地区（或县）实体类
 */
@SuppressWarnings("unused")
public class DistrictModel {
    private String name;
    private String zipcode;

    public DistrictModel(){

    }

    public DistrictModel(String districtName, String zipcode) {
        this.name = districtName;
        this.zipcode = zipcode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    @Override
    public String toString() {
        // Printed inside the parent models' toString output.
        return "DistrictModel [name=" + name + ", zipcode=" + zipcode + "]";
    }

}
