/*
 * Combines a ConfigIp and a ConfigSpeedLimit section into one object; either one is null if never
 * set.
 */
package com.calrezo.service.networkservice.httpmodel;

public class GetConfig {

	private ConfigIp ip;
	private ConfigSpeedLimit speedLimit;

	public ConfigIp getIp() {
		return ip;
	}
	public void setIp(ConfigIp ip) {
		this.ip = ip;
	}
	public ConfigSpeedLimit getSpeedLimit() {
		return speedLimit;
	}
	public void setSpeedLimit(ConfigSpeedLimit speedLimit) {
		this.speedLimit = speedLimit;
	}
}
