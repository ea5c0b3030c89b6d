/*
 * Holds a status and down and up rates, all as unparsed strings, so any numeric use needs
 * conversion by the caller.
 */
package com.calrezo.service.networkservice.httpmodel;

public class Attribute {
	private String status;
	private String downrate;
	private String uprate;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDownrate() {
		return downrate;
	}
	public void setDownrate(String downrate) {
		this.downrate = downrate;
	}
	public String getUprate() {
		return uprate;
	}
	public void setUprate(String uprate) {
		this.uprate = uprate;
	}
	/**
	 * Builds a one-line debug label by concatenation; null fields print as the text null.
	 */
	@Override
	public String toString() {
		return "Attribute [status=" + status + ", downrate=" + downrate
				+ ", uprate=" + uprate + "]";
	}
	
	
}
