/*
 * Receives broadcasts and, only for boot completion, asks SampleAlarmReceiver's shared instance to
 * set its alarm again; any other action does nothing.
 */
package com.velvaza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the retry alarm again after a reboot; enabled only while the alarm is set.
 */
public class SampleBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            SampleAlarmReceiver.getInstance().setAlarm(context);
    }
}
