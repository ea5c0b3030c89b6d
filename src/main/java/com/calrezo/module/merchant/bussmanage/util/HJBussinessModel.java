package com.calrezo.module.merchant.bussmanage.util;

import java.io.Serializable;

/**
 * Serializable holder of eight string fields with plain getters and setters; the first four are
 * the business name, phone number, industry and license number. Every field is null until set. Being Serializable lets it be put into an Intent or Bundle as a whole.
 */
public class HJBussinessModel implements Serializable{
	private String field1;
	private String field2;
	private String field3;
	private String field4;
	private String field5;
	private String field6;
	private String field7;
	private String field8;

	public String getBussinessName() {
		return field1;
	}

	public void setBussinessName(String field1) {
		this.field1 = field1;
	}

	public String getPhoneNumber() {
		return field2;
	}

	public void setPhoneNumber(String field2) {
		this.field2 = field2;
	}

	public String getIndustry() {
		return field3;
	}

	public void setIndustry(String field3) {
		this.field3 = field3;
	}

	public String getLicenseNumber() {
		return field4;
	}

	public void setLicenseNumber(String field4) {
		this.field4 = field4;
	}

	public String getField5() {
		return field5;
	}

	public void setField5(String field5) {
		this.field5 = field5;
	}

	public String getField6() {
		return field6;
	}

	public void setField6(String field6) {
		this.field6 = field6;
	}

	public String getField7() {
		return field7;
	}

	public void setField7(String field7) {
		this.field7 = field7;
	}

	public String getField8() {
		return field8;
	}

	public void setField8(String field8) {
		this.field8 = field8;
	}
}
