/*
 * Helpers around stored accounts and pushed login requests. They find an account's server user
 * name by license key, keep the last request, and compute a time-based code from a seed. createOTP
 * joins AccountDb and PasscodeGenerator: the seed becomes an HmacSHA1 signer, the clock-corrected
 * time divided by the step becomes the counter, and the time to the next step is reported with the
 * code.
 */
package com.velvaza.utils;

import android.content.Context;

import com.velvaza.app.MyApplication;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.googleauthenticator.AccountDb;
import com.velvaza.googleauthenticator.PasscodeGenerator;
import com.velvaza.model.Credentials;

import org.json.JSONObject;

public class AuthPushUtil {

    private static final String NOTIFICATION_DATA = "notification_data";
    private static final String NTP_OFFSET = "ntp_offset";
    private static AuthPushUtil authPushUtil;

    /**
     * Lazily creates one shared instance on first use; every later call returns that same object.
     */
    public static AuthPushUtil getInstance() {
        if (authPushUtil == null)
            authPushUtil = new AuthPushUtil();
        return authPushUtil;
    }

    /**
     * The server's user name (userxml) of the stored account with this license key, "" when none.
     */
    public String getUserDomainName(Context context, String licenseKey) {
        // Accounts are checked in the order getAllCred gives them, and the first matching one with
        // a non-null userxml wins. A match whose userxml is null is skipped and the search goes
        // on.
        for (Credentials credentials : DatabaseHandler.getInstance(context).getAllCred())
            if (licenseKey.equals(credentials.getLicenseKey()) && credentials.getUserxml() != null)
                return credentials.getUserxml();
        return "";
    }

    /**
     * Keeps the latest request.
     */
    public static void saveNotificationData(Context context, JSONObject notification) {
        // Each call replaces the previously saved request, so only one is kept.
        MyApplication.getInstance().saveSharedPrefString(NOTIFICATION_DATA, notification.toString(), context);
    }

    /**
     * The saved clock offset in ms, local clock minus reference clock; 0 when none.
     */
    public static long getGoogleNTPOffset(Context context) {
        return context.getSharedPreferences("sp", Context.MODE_PRIVATE).getLong(NTP_OFFSET, 0);
    }

    /**
     * {code, seconds left, "sec"/"secs"}: the 6-digit TOTP of the Base32 seed with a time step of
     * counter seconds, corrected by the clock offset; the code is "" when seed or counter is unusable.
     */
    public static String[] createOTP(Context context, String seed, String counter) {
        try {
            int step = Integer.parseInt(counter);
            if (step <= 0)
                throw new IllegalArgumentException("Time step must be positive");
            // Subtracting the offset moves local time onto the reference clock. With the local
            // clock 2,000 ms ahead, an offset of 2000 takes those 2 s back before the division to
            // whole seconds.
            long seconds = (System.currentTimeMillis() - getGoogleNTPOffset(context)) / 1000;
            // The counter is whole steps since the epoch, e.g. step 30 at 1,000,000 s gives
            // 33,333. Both sides must use the same step to agree on the code.
            String code = new PasscodeGenerator(AccountDb.getSigningOracle(seed), 6).generateResponseCode(seconds / step);
            // 1,000,000 % 30 is 10, so 20 seconds are left. At an exact multiple the remainder is
            // 0 and the full step is left, so the value is never 0.
            long left = step - seconds % step;
            // One second or less takes the singular word, anything more the plural.
            return new String[]{code, String.valueOf(left), left <= 1 ? "sec" : "secs"};
        } catch (Exception e) {
            // Every failure ends here: a counter that isn't a number or isn't positive, a seed
            // that isn't Base32, or a missing HmacSHA1. Callers test the code for emptiness
            // instead of catching an exception.
            return new String[]{"", "", ""};
        }
    }
}
