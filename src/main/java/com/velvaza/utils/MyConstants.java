/*
 * Static settings read across the app. The final booleans are compile-time constants, while
 * SERVER_IP and APP_BACKGROUND are mutable statics shared by every reader in the process.
 */
package com.velvaza.utils;

/**
 * App-wide keys and switches.
 */
public class MyConstants {

    /**
     * Preference key of the last getAssociatedUsers reply (a list of ProvisionModel as JSON).
     */
    public static final String PROM_RESPONSE = "prom_response";

    /**
     * Base address of the app server that hands out its public key; by default the stand-in
     * server of stubs/ on this machine.
     */
    public static String SERVER_IP = "http://127.0.0.1:8080";

    /**
     * Compile-time constant, so code it guards is fixed at build time and changing it takes a
     * rebuild.
     */
    public static final boolean disableSync = true;

    /**
     * Not final: any code may set it at run time, and all readers see the one shared value.
     */
    public static boolean APP_BACKGROUND = false;

    /**
     * True: accounts are registered from QR codes; false: from ActivityForm.
     */
    public static final boolean isGeneric = true;

    /**
     * Bundle key telling the registration screens to replace the current credentials.
     */
    public static final String isUpdate = "isUpdate";

    public static final boolean hide_ManageAcc_AddNew_DelUser_NoQR = false;
}
