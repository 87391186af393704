/*
 * Drives the IP report. ipMethod checks connectivity and looks up the device's IPv4 address once.
 * For each account with an app IP it compares that address with the last one the account's server
 * accepted, and when it has changed sends it through ServerRequest. Each account's outcome goes to
 * the callback, and an unreachable server arms SampleAlarmReceiver's alarm for a retry. The
 * accepted address per account is kept in MyApplication's preferences.
 */
package com.velvaza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velvaza.app.MyApplication;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.innodata.R;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.Credentials;
import com.velvaza.receivers.SampleAlarmReceiver;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Reports the phone's current IP to the server of each stored account that has an app IP. The
 * callback (may be null) gets, per account: "no_internet", "no_ipchange", the server's reply,
 * "starting_alarm" when the server can't be reached (the retry alarm is then set) or
 * "exception_occured".
 */
public class IPlogic {

    /**
     * Per-account keys are this prefix plus the autoid, e.g. autoid 7 gives "last_reported_ip_7",
     * so accounts on different servers don't overwrite each other.
     */
    private static final String LAST_IP = "last_reported_ip_";

    Context context;

    public IPlogic(Context context) {
        this.context = context;
    }

    /**
     * Gives false when there is no connectivity service or no active network, as well as when the
     * active network isn't connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The callback can fire many times, once per account with an app IP. Unchanged IPs answer at
     * once during the loop, while server replies arrive later on the main thread. With no such
     * accounts it never fires.
     */
    public void ipMethod(final iPcallBack callBack) {
        try {
            if (!isNetworkAvailable(context)) {
                answer(callBack, "no_internet");
                return;
            }
            // Looked up once, so every account in this run is compared with and sent the same
            // address.
            final String ip = currentIp();
            for (final Credentials credentials : DatabaseHandler.getInstance(context).getAllCred()) {
                // An account without an app IP has no server to report to; it is skipped and gets
                // no callback.
                if (credentials.getAppIp() == null || credentials.getAppIp().isEmpty())
                    continue;
                final String key = LAST_IP + credentials.getAutoid();
                // An address equal to the last one this account's server accepted sends no
                // request.
                if (ip.equals(MyApplication.getInstance().getSharedPrefString(key, context))) {
                    answer(callBack, "no_ipchange");
                    continue;
                }
                // The address is added to the common username, appId and deviceId fields before
                // encryption.
                JSONObject payload = ServerRequest.payload(context, credentials);
                payload.put("ip", ip);
                // showProgress is false, so this background report never shows a dialog.
                new ServerRequest().send(context, credentials, "requestSession_updateIp.action", payload, false, new iPcallBack() {
                    @Override
                    public void myIpCallBack(String result) {
                        // The failure text from GenericAsync is matched ignoring case. The alarm
                        // is set before answering, so the callback sees it already armed.
                        if (result.equalsIgnoreCase(context.getString(R.string.failedtoconnect))) {
                            SampleAlarmReceiver.getInstance().setAlarm(context);
                            answer(callBack, "starting_alarm");
                            return;
                        }
                        // Only a reply starting with "success_" records the address. Any other
                        // reply leaves the old value, so the next run sends again.
                        if (result.startsWith("success_"))
                            MyApplication.getInstance().saveSharedPrefString(key, ip, context);
                        answer(callBack, result);
                    }
                });
            }
        } catch (Exception e) {
            // When an exception is thrown part way through the loop, requests already sent stay in
            // flight, and their answers still arrive after "exception_occured".
            e.printStackTrace();
            answer(callBack, "exception_occured");
        }
    }

    private static void answer(iPcallBack callBack, String result) {
        if (callBack != null)
            callBack.myIpCallBack(result);
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, else the loopback.
     */
    private static String currentIp() throws Exception {
        // Interfaces are taken in enumeration order, and one that is down or loopback is skipped
        // even if it has addresses. On the first usable interface IPv6 addresses are passed over
        // and its first IPv4 address is returned.
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!networkInterface.isUp() || networkInterface.isLoopback())
                continue;
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses()))
                if (address instanceof Inet4Address)
                    return address.getHostAddress();
        }
        // With no usable interface the loopback address is returned and then reported like any
        // other.
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
