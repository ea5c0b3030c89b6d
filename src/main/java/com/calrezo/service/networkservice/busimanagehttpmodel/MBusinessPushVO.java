/*
 * Carries two push counters as plain ints; both read 0 until set, and the setters accept any
 * value, negatives included, with no bounds check.
 */
package com.calrezo.service.networkservice.busimanagehttpmodel;

public class MBusinessPushVO {
    private int appPushCount;  //应用推送次数

    private int phonePushCount;//手机推送次数

    public int getAppPushCount() {
        return appPushCount;
    }

    public void setAppPushCount(int appPushCount) {
        this.appPushCount = appPushCount;
    }

    public int getPhonePushCount() {
        return phonePushCount;
    }

    public void setPhonePushCount(int phonePushCount) {
        this.phonePushCount = phonePushCount;
    }
}
