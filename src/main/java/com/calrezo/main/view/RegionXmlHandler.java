/*
 * SAX handler that turns region XML into a list of ProvinceModel with nested cities and districts.
 * startElement creates a fresh object for a province, city or district element and makes it
 * current. endElement attaches the finished object to its current parent, so districts must sit
 * inside cities and cities inside provinces. Names and zip codes come only from attributes, so
 * text content is ignored.
 */
package com.calrezo.main.view;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RegionXmlHandler extends DefaultHandler {

    /**
     * Filled only as province elements close, so read it after parsing ends.
     */
    private List<ProvinceModel> provinces = new ArrayList<>();
    /**
     * These placeholders have null lists, so a city or district before any province throws
     * NullPointerException when it closes.
     */
    ProvinceModel currentProvince = new ProvinceModel();
    CityModel currentCity = new CityModel();
    DistrictModel currentDistrict = new DistrictModel();

    public List<ProvinceModel> getProvinces(){
        return provinces;
    }

    @Override
    public void startDocument() throws SAXException {

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        switch (qName){
            case "province":
                currentProvince = new ProvinceModel();
                // Attributes are read by position: the first is the name, and for a district the
                // second is the zip code. A missing second attribute gives null.
                currentProvince.setName(attributes.getValue(0));
                currentProvince.setCities(new ArrayList<CityModel>());
                break;
            case "city":
                currentCity = new CityModel();
                currentCity.setName(attributes.getValue(0));
                currentCity.setDistricts(new ArrayList<DistrictModel>());
                break;
            case "district":
                currentDistrict = new DistrictModel();
                currentDistrict.setName(attributes.getValue(0));
                currentDistrict.setZipcode(attributes.getValue(1));
                break;
        }
    }


    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        switch (qName){
            case "province":
                provinces.add(currentProvince);
                break;
            case "city":
                currentProvince.getCities().add(currentCity);
                break;
            case "district":
                currentCity.getDistricts().add(currentDistrict);
                break;
        }
    }
}
