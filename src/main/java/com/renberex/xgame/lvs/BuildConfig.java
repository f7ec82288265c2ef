package com.renberex.xgame.lvs;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.renberex.xgame.lvs.thai";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "thailandGoogle";
    public static final int VERSION_CODE = 537;
    public static final String VERSION_NAME = "2.0.0";

    public BuildConfig() {
    }
}
