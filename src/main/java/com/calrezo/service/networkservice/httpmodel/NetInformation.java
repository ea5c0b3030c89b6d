/*
 * Network state of a box, held as string fields only, addresses and online time included. Nothing
 * here parses or checks a value, so callers that need numbers or address objects must convert them
 * themselves, and any field left unset is null.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Network state of a box. */
public class NetInformation {
    private String status;
    private String mode;
    private String ip;
    private String mac;
    private String mask;
    private String gateway;
    /**
     * Text, not a number or duration, so any arithmetic on it needs a parse first.
     */
    private String onlineTime;
    private String wanStatus;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(String onlineTime) {
        this.onlineTime = onlineTime;
    }

    public String getWanStatus() {
        return wanStatus;
    }

    public void setWanStatus(String wanStatus) {
        this.wanStatus = wanStatus;
    }
}
