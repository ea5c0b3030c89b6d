/*
 * Wraps one String; the field is package-private, so code in the same package can bypass the
 * accessors.
 */
package com.calrezo.service.networkservice.httpmodel;

public class HJStringResponse {
	String str;

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}
	
}
