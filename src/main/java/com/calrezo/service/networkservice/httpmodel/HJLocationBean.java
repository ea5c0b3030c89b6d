/*
 * Holds a province, city and district; city and district start as new empty objects, while
 * province starts null.
 */
package com.calrezo.service.networkservice.httpmodel;

public class HJLocationBean {
	private HJProvince province;
	private HJCity city = new HJCity();
	private HJDistrict district = new HJDistrict();
	
	public HJCity getCity() {
		return city;
	}
	public void setCity(HJCity city) {
		this.city = city;
	}
	public HJDistrict getDistrict() {
		return district;
	}
	public void setDistrict(HJDistrict district) {
		this.district = district;
	}
	
	
	/**
	 * Unlike the city and district getters, this returns null until setProvince is called.
	 */
	public HJProvince getProvince() {
		return province;
	}
	public void setProvince(HJProvince province) {
		this.province = province;
	}
	
	
}
