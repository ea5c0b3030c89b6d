/*
 * Describes one connected device by its MAC, name, frequency type, down and up rates and online
 * time, every value kept as an unparsed string.
 */
package com.calrezo.service.networkservice.httpmodel;

public class Client {
	private String devMac;
	private String name;
	private String freqType;
	private String downrate;
	private String uprate;
	private String onlineTime;
	
	public String getDevMac() {
		return devMac;
	}
	public void setDevMac(String devMac) {
		this.devMac = devMac;
	}
	public String getFreqType() {
		return freqType;
	}
	public void setFreqType(String freqType) {
		this.freqType = freqType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
	public String getOnlineTime() {
		return onlineTime;
	}
	public void setOnlineTime(String onlineTime) {
		this.onlineTime = onlineTime;
	}
	/**
	 * Builds a debug line from name, both rates and online time only; devMac and freqType do not
	 * appear, and null fields print as null.
	 */
	@Override
	public String toString() {
		return "Clients [name=" + name + ", downrate=" + downrate + ", uprate="
				+ uprate + ", onlineTime=" + onlineTime + "]";
	}
	
	
}
