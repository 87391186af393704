/*
 * A Firebase messaging service subclass that adds only two string constants and overrides nothing.
 */
package com.velvaza.services;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIdService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseIIDService";

    private static final String FRIENDLY_ENGAGE_TOPIC = "friendly_engage";

}
