package com.velvaza.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.velvaza.services.SampleSchedulingService;

public class SampleAlarmReceiver extends WakefulBroadcastReceiver {

    private PendingIntent alarmIntent;
    private AlarmManager alarmMgr;
    private static SampleAlarmReceiver sampleAlarmReceiver;

    public static SampleAlarmReceiver getInstance() {
        // Returns the stored instance when one is set, otherwise a fresh receiver.
        return sampleAlarmReceiver == null ? new SampleAlarmReceiver() : sampleAlarmReceiver;
    }

    public void setAlarm(Context context) {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmIntent = buildAlarmIntent(context);
        alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarmIntent);

        // Enable {@code SampleBootReceiver} so that it sets the alarm again after a reboot.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, SampleBootReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each alarm hands its work to SampleSchedulingService instead of doing it on the
        // receiver's thread.
        Intent service = new Intent(context, SampleSchedulingService.class);

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, service);

    }

    public void cancelAlarm(Context context) {
        // Cancel alarms
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancel only finds the alarm if this intent and request code 0 match the ones used when
        // it was set, so both come from buildAlarmIntent.
        alarmIntent = buildAlarmIntent(context);

        // getSystemService may return null, so cancel is skipped then, but the boot receiver is
        // still disabled.
        if (alarmMgr != null) {
            alarmMgr.cancel(alarmIntent);
        }

        // Disable {@code SampleBootReceiver} so that it doesn't automatically restart the
        // alarm when the device is rebooted.
        ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // DONT_KILL_APP keeps the process alive while the component state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    private static PendingIntent buildAlarmIntent(Context context) {
        Intent intent = new Intent(context, SampleAlarmReceiver.class);
        // Android 12 and later require an explicit mutability flag on every PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            return PendingIntent.getBroadcast(context, 0, intent, 0);
        }
    }
}
