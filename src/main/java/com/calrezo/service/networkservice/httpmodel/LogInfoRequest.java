/*
 * Collects one report of user, device and usage data: several ids, an ad tag, phone identifiers,
 * hardware details, a phone number, a location, two string lists and usage totals. It has only
 * setters and getters, with no checks or derived values. The primitive fields type, longitude,
 * latitude, appTime and appCount default to 0 when unset, so a zero location cannot be told apart
 * from a missing one.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.List;

public class LogInfoRequest {
    private String userId;
    private String macId;
    private String hMacId;
    private String uuid;
    /**
     * An int with no set of codes declared here; 0 is both its default and an ordinary value.
     */
    private int type;

    private String adTag;

    private String imei;
    private String iesi;

    private String model;
    private String hardwareFactory;
    private String hardwareNum;
    private String serialNumber;
    private String version;
    
    private String phoneNumber;

    /**
     * Coordinates are doubles in whatever units the caller supplies; nothing checks ranges such as
     * plus or minus 90 for latitude.
     */
    private double longitude;
    private double latitude;

    /**
     * Both lists are stored by reference, so later edits by the caller show up here.
     */
    private List<String> applicationInfo;
    private List<String> runningProgress;
    private long appTime; //使用时间
    private int appCount;//使用次数

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setIesi(String iesi) {
		this.iesi = iesi;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setHardwareFactory(String hardwareFactory) {
		this.hardwareFactory = hardwareFactory;
	}

	public void setHardwareNum(String hardwareNum) {
		this.hardwareNum = hardwareNum;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getImei() {
		return imei;
	}

	public String getIesi() {
		return iesi;
	}

	public String getModel() {
		return model;
	}

	public String getHardwareFactory() {
		return hardwareFactory;
	}

	public String getHardwareNum() {
		return hardwareNum;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getVersion() {
		return version;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMacId() {
		return macId;
	}

	public void setMacId(String macId) {
		this.macId = macId;
	}

	/**
	 * The accessors keep the field's lowercase h, giving gethMacId and sethMacId rather than
	 * getHMacId.
	 */
	public String gethMacId() {
		return hMacId;
	}

	public void sethMacId(String hMacId) {
		this.hMacId = hMacId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAdTag() {
		return adTag;
	}

	public void setAdTag(String adTag) {
		this.adTag = adTag;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public List<String> getApplicationInfo() {
		return applicationInfo;
	}

	public void setApplicationInfo(List<String> applicationInfo) {
		this.applicationInfo = applicationInfo;
	}

	public List<String> getRunningProgress() {
		return runningProgress;
	}

	public void setRunningProgress(List<String> runningProgress) {
		this.runningProgress = runningProgress;
	}

	/**
	 * appTime is a long, so it can hold totals beyond the int range used by appCount.
	 */
	public long getAppTime() {
		return appTime;
	}

	public void setAppTime(long appTime) {
		this.appTime = appTime;
	}

	public int getAppCount() {
		return appCount;
	}

	public void setAppCount(int appCount) {
		this.appCount = appCount;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
