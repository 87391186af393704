package com.velvaza.innodata;

/**
 * Container for various build-associated constants, such as build type, application identifier as
 * well as the version details.
 */
public final class BuildConfig {

    /**
     * The application identifier in string format.
     */
    public static final String APPLICATION_ID = "com.velvaza.innodata";

    /**
     * The build type
     */
    public static final String BUILD_TYPE = "release";

    /**
     * The version name of the application
     */
    public static final String VERSION_NAME = "1.4";
    
    /**
     * The integer value associated with the VERSION_NAME string to allow arithmetic comparisons.
     */
    public static final int VERSION_CODE = 4;
    
    /**
     * Whether this is a debug build.
     */
    public static final boolean DEBUG = false;

}
