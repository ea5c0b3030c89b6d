package com.calrezo.tools;

import java.util.regex.Pattern;

/**
 * Static checks on user input about the device owner.
 */
public class DeviceInfo {

    // mainland mobile numbers: 11 digits starting with 13x-19x
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    private DeviceInfo() {
    }

    /**
     * True for an 11-digit mainland mobile number, e.g. "13800138000". Surrounding spaces are
     * ignored; null is false.
     */
    public static boolean isPhoneNumber(String phone) {
        if (phone == null) {
            return false;
        }
        return PHONE_PATTERN.matcher(phone.trim()).matches();
    }
}
