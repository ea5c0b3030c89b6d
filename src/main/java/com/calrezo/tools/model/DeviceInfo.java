/*
 * Plain bean holding a device name, id and type as strings; all three start null and the setters
 * store whatever they are given.
 */
package com.calrezo.tools.model;

public class DeviceInfo {
	private String deviceName = null;
	private String deviceId = null;
	private String deviceType = null;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
}
