/*
 * Turns incoming Firebase data messages into local notifications for a request-approval flow.
 * onMessageReceived first requires a stored credentials record with a non-empty app IP, then
 * routes the message: a "showmsg" payload becomes a plain message notification, and a "message"
 * payload is parsed as JSON and either sent down the extra-security path ("deny" leads to the
 * update-mail screen, true to a Wi-Fi check) or saved as a log row and shown as an accept/deny
 * request. Every route ends in showGenericNotification, which picks the target activity by type,
 * puts HomeActivity beneath it, applies sound or vibration from preferences and posts under one
 * fixed id.
 */
package com.velvaza.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.velvaza.activity.ExtraSecurityActivity;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.RequestActivity;
import com.velvaza.activity.ShowMessageActivity;
import com.velvaza.activity.UpdateMail;
import com.velvaza.app.MyApplication;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.innodata.R;
import com.velvaza.model.Credentials;
import com.velvaza.model.Logs;
import com.velvaza.model.NotificationModel;
import com.velvaza.utils.AuthPushUtil;
import com.velvaza.utils.ErrorLogger;
import com.velvaza.utils.Utilities;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFMService";

    /**
     * Type codes passed to showGenericNotification to choose the screen a notification opens; any
     * value other than these four falls to the plain HomeActivity branch.
     */
    int UPDATEIPNOTIFICATION = 1;

    int EXTRASECURITYNOTIFICATION = 2;

    int ACCEPTDENYNOTIFICATION = 3;

    int SHOWMESSAGENOTIFICATION = 4;

    /**
     * Serves both as every notification's content title and as the channel's visible name on API
     * 26 and later.
     */
    String title = "Kavach Innodata Notification";

    String ticker = "Your notification from the service";

    String contentText = "Please check for further detail.";


    /**
     * The builder gets this id at construction and again through setChannelId, and the API 26+
     * channel is created under the same id, so all notifications share one channel.
     */
    String channel_id = "my_channel_01";

    @Override
    public void onMessageReceived(RemoteMessage message) {

        // Only the id, the notification part and the data keys are logged, never the data values.
        Log.e(TAG, "FCM Message Id: " + message.getMessageId());
        Log.e(TAG, "FCM Notification Message: " + message.getNotification());
        Log.e(TAG, "FCM Data Message keys: " + message.getData().keySet());
        String payload = null;
        try {
            // Messages are dropped silently until credentials with a non-empty app IP are stored;
            // any exception in this block, including a "showmsg" value that is not valid JSON,
            // also ends handling without a log.
            Credentials credentials = DatabaseHandler.getInstance(MyFirebaseMessagingService.this).getRecord();
            if (credentials == null) return;
            if (credentials.getAppIp() == null) return;
            if (credentials.getAppIp().isEmpty()) return;
            // Without a "message" key only a "showmsg" value is acted on, and it must be a JSON
            // object string; a data map with neither key is ignored.
            if (!message.getData().containsKey("message")) {
                if (message.getData().containsKey("showmsg")) {
                    String showmsg = message.getData().get("showmsg");
                    JSONObject mainObject = new JSONObject(showmsg);
                    showGenericNotification(mainObject, SHOWMESSAGENOTIFICATION);
                }
                return;
            }

            payload = message.getData().get("message");

            if (payload == null) return;

        } catch (Exception ex) {
            return;
        }
        try {
            // The payload carries the request's approval key, so only its size is logged.
            Log.e("push_notification", payload.length() + " chars");
            ErrorLogger.logInfo(TAG, "onHandleIntent", payload.length() + " chars");
            // The "message" value must itself be a JSON object string; parse errors end in the
            // catch below, which logs only the error's type.
            JSONObject mainObject = new JSONObject(payload);


            // The flag may arrive as a string or a JSON boolean: "deny" in any case leads to the
            // update-mail notification, "true" or boolean true to the Wi-Fi check, and any other
            // value, such as "false", posts nothing and saves no log.
            if (mainObject.has("extraSecurity")) {
                if (mainObject.get("extraSecurity") instanceof String) {
                    if (mainObject.getString("extraSecurity").equalsIgnoreCase("deny")) {
                        openUpdateLaunchMailScreen(mainObject);
                    } else if (mainObject.getString("extraSecurity").equalsIgnoreCase("true")) {
                        openScreenExtraSecurityLogic(mainObject);
                    }
                } else if (mainObject.get("extraSecurity") instanceof Boolean) {
                    if (mainObject.getBoolean("extraSecurity")) {
                        openScreenExtraSecurityLogic(mainObject);
                    }
                }

            } else {
                // Only requests without extraSecurity are logged; saveLogs catches its own errors,
                // so a failed log write still lets the notification be shown.
                saveLogs(mainObject);
                createNotification(mainObject);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Message not shown: " + ex.getClass().getSimpleName());
        }

    }

    /**
     * The deny route shows a notification whose tap opens UpdateMail above HomeActivity.
     */
    private void openUpdateLaunchMailScreen(JSONObject mainObject) {
        showGenericNotification(mainObject, UPDATEIPNOTIFICATION);
    }

    private void openScreenExtraSecurityLogic(JSONObject mainObject) {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // The extra-security notification is posted only on Wi-Fi; other connected networks get a
        // toast, shown from the main thread since messages arrive on a worker thread, and no
        // connection does nothing.
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                createNotificationInsecureLocation(mainObject);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyFirebaseMessagingService.this, "You are moved to a secure location", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Copies the request fields into a new Logs row. getString throws when a key is missing, so
     * the absence of any of User, IP, Date, AppName, Organization, Key, appId, city or country
     * ends in the outer catch and no row is saved.
     */
    private void saveLogs(JSONObject mainObject) {
        try {

            String usrName = "";
            if (mainObject.getString("User") != null) {
                usrName = mainObject.getString("User").trim();
            }
            String ipAdd = "";
            if (mainObject.getString("IP") != null) {
                ipAdd = mainObject.getString("IP").trim();
            }
            String date = "";
            if (mainObject.getString("Date") != null) {
                date = mainObject.getString("Date").trim();
            }
            String app = "";
            if (mainObject.getString("AppName") != null) {
                app = mainObject.getString("AppName").trim();
            }
            String org = "";
            if (mainObject.getString("Organization") != null) {
                org = mainObject.getString("Organization").trim();
            }
            String raKey = "";
            if (mainObject.getString("Key") != null) {
                raKey = mainObject.getString("Key").trim();
            }
            String appId = "";
            if (mainObject.getString("appId") != null) {
                appId = mainObject.getString("appId").trim();
            }
            String city = "";
            if (mainObject.getString("city") != null && !mainObject.getString("city").isEmpty()) {
                city = mainObject.getString("city").trim();
            }
            String country = "";
            if (mainObject.getString("country") != null && !mainObject.getString("country").isEmpty()) {
                country = mainObject.getString("country").trim();
            }
            // Joins city and country with a comma, or uses whichever one is non-empty: "Paris" and
            // "France" give "Paris,France", only "France" gives "France", and neither gives an
            // empty location.
            String location = "";
            if (!city.isEmpty()) {
                location = city;
                if (!country.isEmpty()) {
                    location = city + "," + country;
                }
            } else if (!country.isEmpty()) {
                location = country;
            }
            String usrQuery = "";
            // PushQuery is optional: its own catch means a missing key leaves the query empty
            // instead of dropping the row.
            try {
                if (mainObject.getString("PushQuery") != null) {
                    usrQuery = mainObject.getString("PushQuery");
                }
            } catch (Exception ex) {

            }
            Logs logs = new Logs();
            logs.setUsrName(usrName);
            logs.setAppName(app);
            logs.setOrgName(org);
            logs.setOrgnlTime(date);
            logs.setRankey(raKey);
            logs.setAppId(appId);
            logs.setUsrLoc(location);
            // Every new request row starts with result -1.
            logs.setUsrResult(-1);
            logs.setIpAdd(ipAdd);
            logs.setUsrQuery(usrQuery);
            // Both branches convert the same raw date; if conversion throws, the formatted time
            // keeps the unconverted string, while the raw value is already stored as the original
            // time.
            try {
                if (mainObject.has("Lastlogin")) {
                    date = Utilities.convertDate(date);
                } else {
                    date = Utilities.convertDate(date);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            logs.setFormatedDT(date);
            DatabaseHandler.getInstance(MyFirebaseMessagingService.this).insertLogs(logs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reached only on Wi-Fi; the notification opens ExtraSecurityActivity above HomeActivity.
     */
    private void createNotificationInsecureLocation(JSONObject mainObject) {
        showGenericNotification(mainObject, EXTRASECURITYNOTIFICATION);
    }

    /**
     * Used for plain requests: a notification with Accept and Deny actions that opens
     * RequestActivity.
     */
    public void createNotification(JSONObject mainObject) {
        showGenericNotification(mainObject, ACCEPTDENYNOTIFICATION);
    }

    /**
     * Builds and posts one notification whose tap target depends on type; every type shares the
     * title, text, icons, sound settings and notification id 1, so a later call replaces one still
     * on screen.
     */
    public void showGenericNotification(JSONObject mainObject, int type) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channel_id);

        Intent resultIntent = new Intent(this, HomeActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeActivity.class);
        RemoteViews bigContentView = null;
        PendingIntent accept = null;
        PendingIntent deny = null;
        if (type == ACCEPTDENYNOTIFICATION) {
            // The request object is handed to AuthPushUtil.saveNotificationData first, so that
            // call happens even if building the expanded view below throws.
            AuthPushUtil.saveNotificationData(this, mainObject);

            // This is the plain tap target; the accept and deny intents carry the same extras and
            // differ from it only by their action, "accept" or "deny".
            Intent requestIntent = new Intent(this, RequestActivity.class);
            requestIntent.putExtra("Notification_Details", mainObject.toString());
            requestIntent.putExtra("from", getString(R.string.notificationservice));

            Intent acceptIntent = new Intent(this, RequestActivity.class);
            acceptIntent.setAction("accept");
            acceptIntent.putExtra("Notification_Details", mainObject.toString());
            acceptIntent.putExtra("from", getString(R.string.notificationservice));
            // Each button gets the current time, cast to int, as request code, so a PendingIntent
            // from an earlier notification is usually not matched and overwritten through
            // FLAG_UPDATE_CURRENT; API 31 and later require a mutability flag, here FLAG_MUTABLE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                accept = PendingIntent.getActivity(
                        this,
                        (int) System.currentTimeMillis(),
                        acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                accept = PendingIntent.getActivity(
                        this,
                        (int) System.currentTimeMillis(),
                        acceptIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            mBuilder.addAction(R.drawable.accept, "Accept", accept);

            Intent denyIntent = new Intent(this, RequestActivity.class);
            denyIntent.setAction("deny");
            denyIntent.putExtra("Notification_Details", mainObject.toString());
            denyIntent.putExtra("from", getString(R.string.notificationservice));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                deny = PendingIntent.getActivity(
                        this,
                        (int) System.currentTimeMillis(), denyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                deny = PendingIntent.getActivity(
                        this,
                        (int) System.currentTimeMillis(), denyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            mBuilder.addAction(R.drawable.deny, "Deny", deny);

            // The expanded layout shows the request details and wires the same accept and deny
            // PendingIntents to its own tv_accept and tv_deny views.
            bigContentView = new RemoteViews(getPackageName(), R.layout.notification_small);
            mBuilder.setCustomBigContentView(bigContentView);
            Gson gson = new Gson();
            // Gson maps the JSON into NotificationModel; fields absent from the JSON stay null,
            // and the lines below show each null as empty text.
            NotificationModel notificationModel = gson.fromJson(mainObject.toString(), NotificationModel.class);
            // Reads "<user text> - <app>", e.g. user text "u1" and app "Portal" give "u1 -
            // Portal"; a null user or app leaves its side blank but the " - " stays.
            bigContentView.setTextViewText(R.id.tv_name, (notificationModel.getUser() != null ? MyApplication.getInstance().getUserText(MyFirebaseMessagingService.this, notificationModel.getUser()) : "") + " - " + (notificationModel.getAppName() != null ? notificationModel.getAppName() : ""));
            bigContentView.setTextViewText(R.id.tv_ip, notificationModel.getIP() != null ? notificationModel.getIP() : "");
            // City takes a trailing comma, then country follows: "Paris,France", "Paris," with no
            // country, and "France" with no city.
            bigContentView.setTextViewText(R.id.tv_loc, ((notificationModel.getCity() != null && !notificationModel.getCity().isEmpty()) ? notificationModel.getCity() + "," : "") + ((notificationModel.getCountry() != null && !notificationModel.getCountry().isEmpty()) ? notificationModel.getCountry() : ""));
            // convertDateTime runs twice, once for the null test and once for the shown value.
            bigContentView.setTextViewText(R.id.tv_date, Utilities.convertDateTime(notificationModel.getDate()) != null ? Utilities.convertDateTime(notificationModel.getDate()) : "");
            bigContentView.setOnClickPendingIntent(R.id.tv_accept, accept);
            bigContentView.setOnClickPendingIntent(R.id.tv_deny, deny);
            // Tapping the body opens RequestActivity with HomeActivity beneath it in the back
            // stack.
            stackBuilder.addNextIntent(resultIntent);
            stackBuilder.addNextIntent(requestIntent);
        } else if (type == EXTRASECURITYNOTIFICATION) {
            Intent resultIntentExtraSecurity = new Intent(this, ExtraSecurityActivity.class);
            resultIntentExtraSecurity.putExtra("Notification_Details", mainObject.toString());
            stackBuilder.addNextIntent(resultIntent);
            stackBuilder.addNextIntent(resultIntentExtraSecurity);
        } else if (type == UPDATEIPNOTIFICATION) {
            Intent launchMail = new Intent(this, UpdateMail.class);
            launchMail.putExtra("Notification_Details", mainObject.toString());
            launchMail.putExtra("from", getString(R.string.notificationservice));
            stackBuilder.addNextIntent(resultIntent);
            stackBuilder.addNextIntent(launchMail);
        } else if (type == SHOWMESSAGENOTIFICATION) {
            Intent showMsg = new Intent(this, ShowMessageActivity.class);
            showMsg.putExtra("Notification_Details", mainObject.toString());
            showMsg.putExtra("from", getString(R.string.notificationservice));
            stackBuilder.addNextIntent(resultIntent);
            stackBuilder.addNextIntent(showMsg);
        } else {
            // Any other type opens HomeActivity alone, carrying the details as an extra.
            Intent resultIntentHomeActivity = new Intent(this, HomeActivity.class);
            resultIntentHomeActivity.putExtra("Notification_Details", mainObject.toString());
            resultIntentHomeActivity.putExtra("from", getString(R.string.notificationservice));
            stackBuilder.addNextIntent(resultIntentHomeActivity);
        }
        mBuilder.setSmallIcon(R.drawable.ic_about);
        mBuilder.setColor(Color.parseColor("#1376B5"));
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(
                this.getResources(), R.drawable.ic_launcher));
        mBuilder.setContentTitle(title);
        mBuilder.setTicker(ticker);
        mBuilder.setContentText(contentText);
        mBuilder.setWhen(System.currentTimeMillis());
        PendingIntent contentIntent;
        // Every type uses request code 0 here, so whether an existing PendingIntent is reused
        // depends on the intents, and FLAG_UPDATE_CURRENT refreshes the extras of a match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);
        // When "vibrate" is false, which is its default, the custom sound is set; when true no
        // sound is set and, on API 26 and later, the channel gets a vibration pattern instead.
        SharedPreferences pref = getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
        boolean vibrationEnable = pref.getBoolean("vibrate", false);
        if (!vibrationEnable)
            mBuilder.setSound(Uri.parse("android.resource://"
                    + getPackageName() + "/" + R.raw.notification_sound));

        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            mBuilder.setChannelId(channel_id);

            // Creating a channel whose id already exists leaves its sound and vibration unchanged,
            // so the settings used the first time persist after the preference changes.
            NotificationChannel channel = new NotificationChannel(channel_id, title, NotificationManager.IMPORTANCE_DEFAULT);

            if (!vibrationEnable) {
                AudioAttributes att = new AudioAttributes.Builder().build();
                channel.setSound(Uri.parse("android.resource://"
                        + getPackageName() + "/" + R.raw.notification_sound), att);
            } else {
                // Pattern values are off and on durations: wait 1000 ms, vibrate 1000 ms, wait
                // 1000 ms.
                channel.setVibrationPattern(new long[]{1000, 1000, 1000});
            }

            mNotificationManager.createNotificationChannel(channel);
        }

        // Fixed id 1 means each new notification replaces any still shown, whatever its type.
        mNotificationManager.notify(1, mBuilder.build());


    }
}
