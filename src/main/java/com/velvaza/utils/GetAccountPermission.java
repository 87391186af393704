/*
 * Checks the GET_ACCOUNTS runtime permission for the activity given at construction and requests
 * it when it is missing.
 */
package com.velvaza.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class GetAccountPermission {

    Activity activity;

    public GetAccountPermission(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when GET_ACCOUNTS is granted; otherwise asks for it and gives false.
     */
    public boolean checkPermission() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED)
            return true;
        // The request uses code 1, and the answer comes later through the activity's
        // onRequestPermissionsResult. A false return means "not yet", so the caller must check
        // again after the user answers.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
        return false;
    }
}
