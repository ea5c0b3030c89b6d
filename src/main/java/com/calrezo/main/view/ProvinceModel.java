/*
 * Top node of the region tree: a province name and its city list. RegionXmlHandler appends to the
 * list as each city element closes.
 */
package com.calrezo.main.view;

import java.util.List;

/**
 * 省实体类
 */
@SuppressWarnings("unused")
public class ProvinceModel {
    private String name;
    private List<CityModel> cities;

    public ProvinceModel(){

    }

    public ProvinceModel(String name, List<CityModel> cityList) {
        this.name = name;
        this.cities = cityList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityModel> getCities() {
        return cities;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setCities(List<CityModel> cityList) {
        this.cities = cityList;
    }

    @Override
    public String toString() {
        // Expands the whole nested tree through the cities' and districts' toString.
        return "ProvinceModel [name=" + name + ", cityList=" + cities + "]";
    }

}
