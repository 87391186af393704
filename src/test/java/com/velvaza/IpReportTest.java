/*
 * Drives the app's IP report through the stub server in three situations: a connectivity broadcast
 * while the home screen is up, a port with no listener, and no active network. report() runs the
 * report directly and waits for its status string, which each test compares against "no_ipchange",
 * "starting_alarm" or "no_internet". The retry test depends on its order of steps. The failed
 * report schedules the alarm first. The live port is then put back in the database before the
 * scheduling service runs, so the service's report can succeed and clear the alarm.
 */
package com.velvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.velvaza.activity.HomeActivity;
import com.velvaza.app.MyApplication;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.model.Credentials;
import com.velvaza.services.SampleSchedulingService;
import com.velvaza.utils.IPlogic;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Reporting the phone's IP to the server: on a network change, again unchanged, with the server
 * down, and later from the retry service.
 */
public class IpReportTest extends StubServerTest {

    String report() {
        // A one-slot array holds the status because the lambda can only capture an effectively
        // final variable; await polls until the callback has filled it.
        final String[] result = new String[1];
        new IPlogic(app).ipMethod(ip -> result[0] = ip);
        await(() -> result[0] != null);
        return result[0];
    }

    boolean hasHomeReceiver() {
        // Compares by identity against the application's own receiver instance, so it is true only
        // while that exact object is registered.
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver == MyApplication.getInstance().getNetworkBroadCastReceiver());
    }

    @Test
    public void networkChangeReportsTheIpAndTheSameIpAgainIsNoChange() throws Exception {
        storeAccount("alice");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(hasHomeReceiver());

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> {
            // firstDeviceIp() may throw until the server has recorded a device, so a failure
            // counts as not yet and polling goes on.
            try {
                return app.getSharedPreferences("sp", Context.MODE_PRIVATE).getAll().containsValue(firstDeviceIp());
            } catch (Exception e) {
                return false;
            }
        });
        // The IP just saved matches the current one, so a second report finds nothing to send.
        assertEquals("no_ipchange", report());
        home.pause();
        assertFalse(hasHomeReceiver());
    }

    @Test
    public void serverDownSetsTheRetryAlarmAndTheServiceReportsLater() throws Exception {
        Credentials account = storeAccount("bob");
        String livePort = account.getAppPort();
        // closedPort() returns a port that nothing listens on any more, so the report's connection
        // is expected to fail.
        account.setAppPort(String.valueOf(closedPort()));
        DatabaseHandler.getInstance(app).updateCredentials(account);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        assertEquals("starting_alarm", report());
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarms.peekNextScheduledAlarm().getIntervalMs());

        account.setAppPort(livePort);
        DatabaseHandler.getInstance(app).updateCredentials(account);
        Robolectric.buildService(SampleSchedulingService.class).create().startCommand(0, 1);
        // The service's successful report is what clears the alarm, so waiting for no scheduled
        // alarm waits for that report.
        await(() -> alarms.peekNextScheduledAlarm() == null);
        assertTrue(firstDeviceIp().matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
    }

    @Test
    public void noNetworkReportsNothing() throws Exception {
        storeAccount("carol");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("no_internet", report());
        assertEquals(0, state().getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonArray("devices").size());
    }

    static int closedPort() throws Exception {
        // Port 0 makes the system pick a free port, and try-with-resources closes the socket
        // before the number is used.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
