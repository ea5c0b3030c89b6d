package com.calrezo.main;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.calrezo.main";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "baidu";
    public static final int VERSION_CODE = 19;
    public static final String VERSION_NAME = "2.6.0";
    public static final boolean LOGABLE = false;
}
