/*
 * Mutable city node holding a name and its district list. RegionXmlHandler creates it empty and
 * fills it through the setters.
 */
package com.calrezo.main.view;

import java.util.List;

/**
 * 市实体类
 */
@SuppressWarnings("unused")
public class CityModel {
    private String name;
    private List<DistrictModel> districts;

    public CityModel(){

    }

    public CityModel(String city, List<DistrictModel> districtList) {
        this.name = city;
        this.districts = districtList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DistrictModel> getDistricts() {
        return districts;
    }

    /**
     * The list is kept by reference, so later adds through getDistricts change this city.
     */
    public void setDistricts(List<DistrictModel> districtList) {
        this.districts = districtList;
    }

    @Override
    public String toString() {
        return "CityModel [name=" + name + ", districtList=" + districts + "]";
    }
}
