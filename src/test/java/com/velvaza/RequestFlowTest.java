/*
 * Runs login requests end to end against the stub server. request() has the server create a
 * request and returns its JSON payload, which tests hand to screens through details() or deliver
 * as a push message. Answers are checked on the server side by matching the payload's Key in the
 * requests that state() returns. Screens talk to the server asynchronously, so results are polled
 * with await. startedClass consumes each started intent, so the next call sees the screen started
 * after it.
 */
package com.velvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.activity.ExtraSecurityActivity;
import com.velvaza.activity.ManagePolicyActivity;
import com.velvaza.activity.PullActivity;
import com.velvaza.activity.RequestActivity;
import com.velvaza.activity.UpdateMail;
import com.velvaza.app.MyApplication;
import com.velvaza.innodata.R;
import com.velvaza.services.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Login requests against the server: update-mail, pull, answers and the policy screen.
 */
public class RequestFlowTest extends StubServerTest {

    String request(String user, String extra) throws Exception {
        // extra must start with '&', since it is appended after the user parameter.
        return call("POST", "/stub/request?user=" + user + extra);
    }

    static Intent details(Class<?> screen, String payload) {
        // Explicit intent to the app's own package, carrying the payload under the extra name the
        // screens read.
        return new Intent().setClassName("com.velvaza.innodata", screen.getName()).putExtra("Notification_Details", payload);
    }

    String decision(String payload) throws Exception {
        String key = JsonParser.parseString(payload).getAsJsonObject().get("Key").getAsString();
        // Returns the decision of the first request with this Key that already has one, or null
        // while it is unanswered.
        for (JsonElement request : state().getAsJsonArray("requests"))
            if (request.getAsJsonObject().get("Key").getAsString().equals(key) && request.getAsJsonObject().has("decision"))
                return request.getAsJsonObject().get("decision").getAsString();
        return null;
    }

    void awaitDecision(String payload, String expected) {
        await(() -> {
            try {
                return expected.equals(decision(payload));
            } catch (Exception e) {
                // Unlike returning false, the rethrow ends the wait at once when the server state
                // cannot be read or parsed.
                throw new AssertionError(e);
            }
        });
    }

    static String startedClass(Activity activity) {
        // getNextStartedActivity removes the intent, so a second call on the same activity returns
        // the screen started after it.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** A mail app that answers mailto: and can be launched. */
    void installMailApp() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Inbox";
        // One entry answers mailto: links, and the other lets the app launch the package by its
        // name.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:")), mail);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.mail"), mail);
    }

    @Test
    public void updateMailReportsTheIpAndLaunchesMail() throws Exception {
        storeAccount("alice");
        installMailApp();
        UpdateMail screen = Robolectric.buildActivity(UpdateMail.class,
                details(UpdateMail.class, request("alice", "&extraSecurity=deny&city=Oslo"))).setup().get();
        assertEquals("alice", text(screen.getWindow().getDecorView(), R.id.updatemail_user));
        assertEquals("Oslo", text(screen.getWindow().getDecorView(), R.id.updatemail_location));

        screen.findViewById(R.id.updatemail_updatebtn).performClick();
        await(() -> app.getString(R.string.ip_update_success_0).equals(toast()));
        // The update button reports the IP and then opens the pull screen.
        assertEquals(PullActivity.class.getName(), startedClass(screen));

        screen.findViewById(R.id.updatemail_updatelaunchbtn).performClick();
        await(() -> app.getString(R.string.ip_update_success).equals(toast()));
        // Without a saved package name, the app offers a chooser instead of a specific mail app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());

        MyApplication.getInstance().saveSharedPrefString(app.getString(R.string.packagenamekey), "com.example.mail", app);
        screen.findViewById(R.id.updatemail_updatelaunchbtn).performClick();
        // peek leaves the intent in place, so startedClass below still reads it.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("com.example.mail.Inbox", startedClass(screen));
    }

    @Test
    public void pullListsTheChosenAccountsRequestsAndOpensEachByKind() throws Exception {
        storeAccount("bob");
        storeAccount("carol");
        request("bob", "");
        request("bob", "&extraSecurity=true");
        request("bob", "&extraSecurity=deny");
        PullActivity pull = Robolectric.buildActivity(PullActivity.class).setup().get();
        RecyclerView requests = pull.findViewById(R.id.rv_logs);
        // All three requests are bob's; the list is filled after a server fetch, hence the wait.
        await(() -> requests.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, pull.findViewById(R.id.tv_noItem).getVisibility());

        row(requests, 0).performClick();
        assertEquals(RequestActivity.class.getName(), startedClass(pull));
        // The assertions expect the first row to open the next request in creation order on each
        // click: plain, then extraSecurity=true, then deny.
        row(requests, 0).performClick();
        assertEquals(ExtraSecurityActivity.class.getName(), startedClass(pull));
        row(requests, 0).performClick();
        assertEquals(UpdateMail.class.getName(), startedClass(pull));

        // Row 1 of the account list is carol, who has no requests, so choosing her empties the
        // request list and makes her the current account.
        row(pull.findViewById(R.id.recyclerview), 1).performClick();
        await(() -> pull.findViewById(R.id.tv_noItem).getVisibility() == View.VISIBLE);
        assertEquals("carol", MyApplication.getInstance().getCurrentCredentials(pull).getUsrName());
    }

    @Test
    public void answersReachTheServerAndASecondAnswerIsAnError() throws Exception {
        storeAccount("alice");
        String first = request("alice", "");
        Bundle push = new Bundle();
        push.putString("message", first);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first action of the posted notification is Accept; its saved intent is what a tap
        // would start.
        Intent accept = shadowOf(shadowOf(notifications).getAllNotifications().get(0).actions[0].actionIntent).getSavedIntent();
        RequestActivity answered = Robolectric.buildActivity(RequestActivity.class, accept).setup().get();
        awaitDecision(first, "accept");
        await(() -> app.getString(R.string.updatedec_success).equals(toast()) && answered.isFinishing());

        String second = request("alice", "");
        RequestActivity screen = Robolectric.buildActivity(RequestActivity.class, details(RequestActivity.class, second)).setup().get();
        screen.findViewById(R.id.tv_deny).performClick();
        awaitDecision(second, "deny");

        // Replays the accept intent of the first, already answered request; the app shows
        // activation_not_completed, and the second request's deny stays as it was.
        Robolectric.buildActivity(RequestActivity.class, accept).setup();
        await(() -> app.getString(R.string.activation_not_completed).equals(toast()));
        assertEquals("deny", decision(second));
    }

    @Test
    public void managePolicyListsHeadingsTheDeviceAndItsAnswers() throws Exception {
        storeAccount("dave");
        String payload = request("dave", "");
        // The accept action makes the screen answer at once, without a button click.
        Robolectric.buildActivity(RequestActivity.class, details(RequestActivity.class, payload).setAction("accept")).setup();
        awaitDecision(payload, "accept");

        LinearLayout rows = Robolectric.buildActivity(ManagePolicyActivity.class).setup().get().findViewById(R.id.ll_rolls);
        await(() -> rows.getChildCount() > 0);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++)
            shown.append(((TextView) rows.getChildAt(i)).getText()).append('\n');
        String deviceId = MyApplication.getInstance().getDeviceId(app);
        assertEquals("USER COUNTRY POLICY\nMANAGE ACTIVATED DEVICES\nMANAGE WIFI DEVICES\nMANAGE DEVICE DECISIONS\nList of Allowed Country\n",
                shown.substring(0, shown.indexOf("List of Allowed Country\n") + 24));
        // The device appears in both the activated list and the decisions list, each line starting
        // with the device id.
        assertTrue(shown.toString().contains(deviceId + "  (IPv4, Android) "));
        assertTrue(shown.toString().contains(deviceId + ": accept "));
    }
}
