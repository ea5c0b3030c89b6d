/*
 * Mutable holder of three strings, each null until its setter runs; every getter returns exactly
 * the last value set.
 */
package com.calrezo.module.merchant.bussmanage.util;

public class BussinessRecord {

	private String first;
	private String second;
	private String third;

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public String getThird() {
		return third;
	}

	public void setThird(String third) {
		this.third = third;
	}

}
