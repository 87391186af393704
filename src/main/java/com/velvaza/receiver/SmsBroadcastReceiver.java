/*
 * Hands every broadcast it receives, with its context and intent, to the application singleton's
 * receiveSMS method, doing no filtering itself.
 */
package com.velvaza.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvaza.app.MyApplication;

public class SmsBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = SmsBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        MyApplication.getInstance().receiveSMS(context, intent);
    }
}
