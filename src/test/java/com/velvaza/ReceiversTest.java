/*
 * Drives the SMS receiver with a real broadcast, and the alarm pair by calling their methods
 * directly. smsPdu builds the raw message bytes the SMS framework parses, so the receiver sees a
 * normal incoming SMS. The OTP it extracts comes back through a local broadcast. The alarm test
 * follows one lifecycle: setting the alarm enables the boot receiver, firing it starts the
 * scheduling service, cancelling removes both, and a boot event schedules the alarm again.
 */
package com.velvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Telephony;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvaza.receivers.SampleAlarmReceiver;
import com.velvaza.receivers.SampleBootReceiver;
import com.velvaza.services.SampleSchedulingService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;

/**
 * The SMS receiver, and the retry alarm with its boot receiver.
 */
public class ReceiversTest extends AppTest {

    /** A GSM SMS-DELIVER PDU of text in the default alphabet (ASCII letters, digits, space and '.'). */
    static byte[] smsPdu(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The last header value is the message length in characters, not in bytes.
        for (int b : new int[]{0x00, 0x04, 0x04, 0x81, 0x21, 0x43, 0x00, 0x00, 0x62, 0x21, 0x61, 0x90, 0x50, 0x00, 0x00, text.length()})
            pdu.write(b);
        // bits holds packed bits not yet written, and fill counts them; each character adds seven
        // bits above the ones waiting. For "ab", 0x61 and 0x62 << 7 give 0x3161 with 14 bits, so
        // 0x61 is written, leaving 0x31 with 6 bits for the final byte.
        int bits = 0, fill = 0;
        for (char c : text.toCharArray()) {
            bits |= c << fill;
            fill += 7;
            while (fill >= 8) {
                pdu.write(bits & 0xFF);
                bits >>>= 8;
                fill -= 8;
            }
        }
        // Writes the remaining partial byte; with 8 characters the 56 bits fill exactly 7 bytes
        // and nothing is left over.
        if (fill > 0)
            pdu.write(bits);
        return pdu.toByteArray();
    }

    @Test
    public void smsSendsTheLastWordOfItsFirstSentenceAsTheOtp() {
        final String[] otp = new String[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                otp[0] = intent.getStringExtra("SMS");
            }
        }, new IntentFilter("OTP"));
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{smsPdu("Your one time password is 482913. Do not share it.")})
                .putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        await(() -> otp[0] != null);
        assertEquals("482913", otp[0]);
    }

    @Test
    public void retryAlarmStartsTheServiceAndLivesThroughRebootUntilCancelled() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ComponentName boot = new ComponentName(app, SampleBootReceiver.class);
        SampleAlarmReceiver.getInstance().setAlarm(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());
        // Replays the intent stored in the alarm's PendingIntent, as if the alarm had fired.
        new SampleAlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        assertEquals(SampleSchedulingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        SampleAlarmReceiver.getInstance().cancelAlarm(app);
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(boot));

        // Called directly, so the boot receiver runs even though its component was just disabled.
        new SampleBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarms.peekNextScheduledAlarm().getIntervalMs());
    }
}
