/*
 * Writes "method: msg" to the Android log at info level under tag.
 */
package com.velvaza.utils;

import android.util.Log;

public class ErrorLogger {

    public static void logInfo(String tag, String method, String msg) {
        Log.i(tag, method + ": " + msg);
    }
}
