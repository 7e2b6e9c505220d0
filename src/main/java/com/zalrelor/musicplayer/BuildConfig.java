package com.zalrelor.musicplayer;

/**
 * Generated class - contains build configuration.
 * DO NOT MODIFY THIS FILE.
 */
public final class BuildConfig {
    /**
     * Whether this is a debug build.
     */
    public static final boolean DEBUG = Boolean.parseBoolean("true");

    /**
     * The application ID.
     */
    public static final String APPLICATION_ID = "com.zalrelor.musicplayer";

    /**
     * The build type name.
     */
    public static final String BUILD_TYPE = "debug";

    /**
     * The version code.
     */
    public static final int VERSION_CODE = 19;

    /**
     * The version name.
     */
    public static final String VERSION_NAME = "0.1.19";
}
