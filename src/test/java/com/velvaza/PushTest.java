/*
 * Feeds data bundles straight into MyFirebaseMessagingService.onMessageReceived and inspects what
 * the notification manager holds. receive() delivers a one-key message and returns the first
 * notification or null, and opened() reads the intent a tap on it would deliver. A stored server
 * account is needed before any message is shown. The "logs" table gains a row for the plain
 * request, while the extra-security kinds leave it empty.
 */
package com.velvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.velvaza.activity.ExtraSecurityActivity;
import com.velvaza.activity.RequestActivity;
import com.velvaza.activity.ShowMessageActivity;
import com.velvaza.activity.UpdateMail;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.innodata.R;
import com.velvaza.services.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/**
 * Push messages: each kind posts its notification, which opens its screen.
 */
public class PushTest extends AppTest {

    /**
     * Left without its closing brace so each test can append extra fields such as extraSecurity
     * before closing the object.
     */
    static final String REQUEST = "{\"User\":\"alice#corp\",\"IP\":\"10.1.2.3\",\"Date\":\"2026-12-16 09:05:00\",\"AppName\":\"Mail\","
            + "\"Organization\":\"corp\",\"Key\":\"k-1\",\"appId\":\"1\",\"city\":\"Oslo\",\"country\":\"Norway\"";

    Notification receive(String key, String value) {
        Bundle data = new Bundle();
        data.putString(key, value);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Returns null rather than throwing when nothing was posted, which the no-account test
        // relies on.
        return posted.isEmpty() ? null : posted.get(0);
    }

    static Intent opened(Notification notification) {
        // The content intent may carry a stack of intents; the last one is the screen that ends up
        // on top.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    @Test
    public void requestIsLoggedAndPostedWithAcceptAndDeny() {
        storeServerAccount("alice");
        Notification notification = receive("message", REQUEST + "}");

        assertEquals(1, DatabaseUtils.queryNumEntries(DatabaseHandler.getInstance(app).getReadableDatabase(), "logs",
                "usrName = ? AND usrLoc = ? AND formatedDT = ?", new String[]{"alice#corp", "Oslo,Norway", "16-12-2026"}));
        assertEquals("Accept", notification.actions[0].title.toString());
        Intent accept = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(RequestActivity.class.getName(), accept.getComponent().getClassName());
        // Accept and deny open the same screen and are told apart only by the intent action.
        assertEquals("accept", accept.getAction());
        assertEquals("deny", shadowOf(notification.actions[1].actionIntent).getSavedIntent().getAction());
        assertEquals(RequestActivity.class.getName(), opened(notification).getComponent().getClassName());
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            assertFalse(item.msg, item.msg.contains("k-1"));
    }

    @Test
    public void extraSecurityDenyAndTrueOnWifiOpenTheirScreens() {
        storeServerAccount("alice");
        assertEquals(UpdateMail.class.getName(), opened(receive("message", REQUEST + ",\"extraSecurity\":\"deny\"}")).getComponent().getClassName());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(ExtraSecurityActivity.class.getName(), opened(receive("message", REQUEST + ",\"extraSecurity\":\"true\"}")).getComponent().getClassName());
        // Neither extra-security message adds a row to the log table.
        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHandler.getInstance(app).getReadableDatabase(), "logs"));
    }

    @Test
    public void extraSecurityOnMobileDataToastsFromTheMessagingThread() throws Exception {
        storeServerAccount("alice");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Bundle data = new Bundle();
        // Here extraSecurity is a JSON boolean, not the string used in the other test.
        data.putString("message", REQUEST + ",\"extraSecurity\":true}");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The message is handled off the main thread, so the app has to post its toast to the main
        // looper instead of showing it directly.
        Thread worker = new Thread(() -> service.onMessageReceived(new RemoteMessage(data)));
        worker.start();
        worker.join();
        // Runs the toast that the worker thread posted; join alone leaves it queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You are moved to a secure location", toast());
    }

    @Test
    public void showMessageOpensAScreenWithItsTitleAndMessage() {
        storeServerAccount("alice");
        Intent show = opened(receive("showmsg", "{\"title\":\"Maintenance\",\"message\":\"Server down at 22:00\"}"));
        assertEquals(ShowMessageActivity.class.getName(), show.getComponent().getClassName());

        ShowMessageActivity screen = Robolectric.buildActivity(ShowMessageActivity.class, show).setup().get();
        assertEquals("Maintenance", text(screen.getWindow().getDecorView(), R.id.tv_showmessage_title));
        assertEquals("Server down at 22:00", text(screen.getWindow().getDecorView(), R.id.tv_showmessage));
    }

    @Test
    public void nothingIsPostedWhileNoAccountHasAnAppIp() {
        // With no account stored, the message is dropped without a notification or a log row.
        assertEquals(null, receive("message", REQUEST + "}"));
        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseHandler.getInstance(app).getReadableDatabase(), "logs"));
    }
}
