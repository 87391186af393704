/*
 * Acts as a shared helper for the whole app: preference accessors that all use one "sp" file,
 * activity launching, device identifier derivation, QR decoding from image files, two server
 * calls, mapping of server result strings to toasts, and pulling an OTP out of incoming SMS. The
 * server calls build a query-string URL through getPostDataString, send it with GenericAsync and
 * handle the reply in an anonymous callback. Shared state is randomKey (the per-request session
 * key), the currentCredentials cache and the last resumed activity. Most callers reach these
 * methods through the static getInstance. Keys written by one method, such as "random_key", are
 * read back by another.
 */
package com.velvaza.app;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvaza.activity.PullActivity;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.dialog.CustomDialog;
import com.velvaza.innodata.R;
import com.velvaza.interfaces.OnMessageRecieveCallBack;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.Credentials;
import com.velvaza.model.ProvisionModel;
import com.velvaza.receiver.SmsBroadcastReceiver;
import com.velvaza.utils.AuthPushUtil;
import com.velvaza.utils.GenericAsync;
import com.velvaza.utils.GetAccountPermission;
import com.velvaza.utils.IPlogic;
import com.velvaza.utils.MyConstants;
import com.velvaza.utils.encryption.CryptLib;
import com.velvaza.utils.encryption.KeyGeneration;
import com.velvaza.utils.encryption.LckRandom;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Session key of 16 characters made by each getAssociatedUsers call. The next call overwrites
     * it, so each reply callback decrypts with its own captured copy.
     */
    String randomKey = "";
    /**
     * Day-month-year pattern for the date key written after a provisioning reply is processed.
     */
    public static final String DATEFORMAT = "ddMMyyyy";
    public static MyApplication instance;
    private String sms;
    /**
     * Cache returned by getCurrentCredentials. Only setCurrentCredentials assigns it; the database
     * lookup in getCurrentCredentials does not fill it.
     */
    Credentials currentCredentials;
    public SmsBroadcastReceiver smsBroadcastReceiver;


    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Maps a userxml value to a display name. It takes the first stored credential whose userxml
     * matches case-insensitively and, if that credential has a license key, asks AuthPushUtil for
     * the domain name. Everything from the last '#' onward is then dropped, so "alice#2" becomes
     * "alice". With no credentials, no match or no license key, the input comes back unchanged.
     */
    public String getUserText(Context context, String user) {
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(context);
        ArrayList<Credentials> credentials = databaseHandler.getAllCred();
        // A null list means nothing to look up, so the caller's value is returned untouched.
        if (credentials == null)
            return user;
        int pos = -1;
        for (int i = 0; i < credentials.size(); i++) {
            // Local accounts from otpauth codes carry no userxml.
            if (credentials.get(i).getUserxml() != null && credentials.get(i).getUserxml().equalsIgnoreCase(user)) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            if (credentials.get(pos).getLicenseKey() != null && !credentials.get(pos).getLicenseKey().isEmpty()) {
                String usertext = AuthPushUtil.getInstance().getUserDomainName(context, credentials.get(pos).getLicenseKey());
                // An empty lookup keeps the original user, but the '#' trimming below still
                // applies to it.
                if (!usertext.isEmpty())
                    user = usertext;
                if (user.contains("#"))
                    user = user.substring(0, user.lastIndexOf("#"));
            }
        }
        return user;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * commit writes synchronously, so a get right after it sees the new value. Every helper here
     * uses the same "sp" file, so keys are shared across all of them.
     */
    public void saveSharedPrefString(String key, String value, Context mContext) {
        mContext.getSharedPreferences(
                "sp", Context.MODE_PRIVATE)
                .edit()
                .putString(key, value).commit();
    }

    public void saveSharedPrefInteger(String key, int value, Context mContext) {
        mContext.getSharedPreferences(
                "sp", Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value).commit();
    }

    public void saveSharedPrefBool(String key, boolean value, Context mContext) {
        mContext.getSharedPreferences(
                "sp", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value).commit();
    }

    /**
     * Returns the static instance. The first time nothing has set it, one is made with the plain
     * constructor; the shown onCreate never sets it. Its methods therefore work through the
     * Context arguments callers pass in.
     */
    public static MyApplication getInstance() {
        if (instance == null)
            instance = new MyApplication();
        return instance;
    }

    /**
     * Missing keys read as false; the string and int getters below default to "" and 0 in the same
     * way.
     */
    public boolean getSharedPrefBool(String key, Context mContext) {
        return mContext.getSharedPreferences(
                "sp", Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    /**
     * getDeviceId and getDeviceIdOld treat the "" default as "no identifier stored yet".
     */
    public String getSharedPrefString(String key, Context mContext) {
        return mContext.getSharedPreferences(
                "sp", Context.MODE_PRIVATE)
                .getString(key, "");
    }

    public int getSharedPrefInteger(String key, Context mContext) {
        return mContext.getSharedPreferences(
                "sp", Context.MODE_PRIVATE)
                .getInt(key, 0);
    }

    public void showToast(Context context, String msg) {
        if (msg != null && context != null)
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The bundle travels nested under the "bundle" extra, so the target must read it with
     * getBundleExtra("bundle"). CLEAR_TOP with SINGLE_TOP reuses an existing instance of the
     * target in the task, finishes the activities above it and delivers the intent to onNewIntent.
     */
    public void intentTransaction(Context mContext, Class<?> startActivity, Bundle bundle) {
        Intent intent = new Intent(mContext, startActivity);
        if (bundle != null)
            intent.putExtra("bundle", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(intent);
    }

    /**
     * This overload replaces the flags entirely with the caller's value instead of adding to them.
     */
    public void intentTransaction(Context mContext, Class<?> startActivity, Bundle bundle, int flags) {
        Intent i = new Intent(mContext, startActivity);
        if (bundle != null)
            i.putExtra("bundle", bundle);
        i.setFlags(flags);
        mContext.startActivity(i);
    }

    /**
     * Blanking "random_key" makes the next getDeviceId or getDeviceIdOld call derive and store a
     * new identifier.
     */
    public void emptyDeviceID(Context context) {
        context.getSharedPreferences(
                "sp", Context.MODE_PRIVATE)
                .edit()
                .putString("random_key", "")
                .commit();

    }

    /**
     * Derives the identifier once and then reuses the stored "random_key" value. The IMEI from
     * TelephonyManager is used only when READ_PHONE_STATE is granted, the SDK is P or lower and
     * the value is non-null; every other case uses ANDROID_ID. The result is getDeviceName(), an
     * underscore, and the last 10 characters of the raw id. Any exception is logged and whatever
     * deviceId held at that point is returned.
     */
    public String getDeviceId(Context context) {
        String deviceId = "";
        try {
            // This goes through getInstance, but it reads the same "sp" file as the direct call at
            // the cached branch below.
            String saveDeviceid = MyApplication.getInstance().getSharedPrefString("random_key",
                    context);
            if (saveDeviceid.isEmpty()) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } else {
                    // Above P the telephony identifier is never requested, even with the
                    // permission granted.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        if (telephonyManager.getDeviceId() != null)
                            deviceId = telephonyManager.getDeviceId();
                        else
                            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                    } else {
                        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                }
                // Second chance when the telephony id came back null or empty.
                if ((deviceId == null) || (deviceId.isEmpty())) {
                    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                // Example: a raw id of "0123456789abcdef" (16 characters) becomes name +
                // "_6789abcdef". Ids shorter than 10 characters are kept whole in the branch
                // below.
                if (deviceId.length() >= 10) {
                    deviceId = getDeviceName() + "_" + deviceId.substring(deviceId.length() - 10, deviceId.length());

                    saveSharedPrefString("random_key", deviceId, context);
                } else {
                     deviceId =  getDeviceName() + "_" + deviceId;
                    saveSharedPrefString("random_key", deviceId, context);
                }
                Log.e("MyApplication", "" + deviceId);
            } else {
                // Cached path: the value stays stable across calls until emptyDeviceID clears it.
                deviceId = getSharedPrefString("random_key", context);
                Log.e("MyApplication", "" + deviceId);
            }
        } catch (Exception e) {
            Log.e("MyApplication errorrrrr", " " + e);
            e.printStackTrace();
        }
        return deviceId;
    }


    /**
     * Uses the same "random_key" slot as getDeviceId, but builds the value from ANDROID_ID only
     * and appends the current time in milliseconds, so each regeneration differs. Because both
     * methods share the key, whichever runs first fixes the value the other one returns.
     */
    public String getDeviceIdOld(Context context) {
        String deviceId = "";
        try {
            String saveDeviceid = MyApplication.getInstance().getSharedPrefString("random_key", context);
            if (saveDeviceid.isEmpty()) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (deviceId.length() >= 10) {
                    deviceId = getDeviceName() + "_" + deviceId.substring(deviceId.length() - 10, deviceId.length()) + "_" + System.currentTimeMillis();
                    saveSharedPrefString("random_key", deviceId, context);
                } else {
                    deviceId = getDeviceName() + "_" + deviceId + "_" + System.currentTimeMillis();
                    saveSharedPrefString("random_key", deviceId, context);
                }
                Log.e("MyApplication", "" + deviceId);
            } else {
                deviceId = getSharedPrefString("random_key", context);
                Log.e("MyApplication", "" + deviceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * The startsWith test is case-sensitive. When the model already begins with the manufacturer,
     * only the capitalised model is returned. Otherwise the result is "Manufacturer_model":
     * manufacturer "abc" with model "Z9" gives "Abc_Z9".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + "_" + model;
        }
    }

    /**
     * Only the first character is upper-cased and the rest is kept as is. Null or empty input
     * yields "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        } }

    /**
     * Decodes the file downsampled toward 400 px, copies its ARGB pixels into a luminance source,
     * binarizes it with HybridBinarizer and runs MultiFormatReader with TRY_HARDER. Returns the
     * decoded text, or null when no code is found, checksum or format checks fail, or the file
     * can't be read; the outer catch absorbs everything else.
     */
    public String readQRImage(Context context, String filename) {
        String contents = null;
        try {
            Bitmap bitmap = decodeUri(context, Uri.fromFile(new File(filename)), 400);
            // Allocates one int per pixel. The downsampling in decodeUri keeps this array bounded
            // for large photos.
            int[] intArray = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            Reader reader = new MultiFormatReader();
            try {
                Map<DecodeHintType, Object> decodeHints = new HashMap<>();
                decodeHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                Result result = reader.decode(binaryBitmap, decodeHints);
                contents = result.getText();
            } catch (NotFoundException e) {
                e.printStackTrace();
            } catch (ChecksumException e) {
                e.printStackTrace();
            } catch (FormatException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
        return contents;
    }

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, reads only the dimensions; the
     * second decodes with a power-of-two inSampleSize. The stream is opened twice because the
     * first decode consumes it.
     */
    public Bitmap decodeUri(Context context,Uri selectedImage, int REQUIRED_SIZE) throws IOException {
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream input = context.getContentResolver().openInputStream(selectedImage)) {
            BitmapFactory.decodeStream(input, null, o);
        }
        // The new size we want to scale to
        final int REQUIRED_WIDTH = REQUIRED_SIZE;
        final int REQUIRED_HEIGHT = REQUIRED_SIZE;
        // Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            // Halving continues only while both halves stay at or above the target. Example:
            // 1600x1200 with a target of 400 halves once to 800x600 (scale 2), then stops because
            // 600/2 < 400. If the bounds pass failed, outWidth is negative and the loop stops at
            // scale 1.
            if (width_tmp / 2 < REQUIRED_WIDTH || height_tmp / 2 < REQUIRED_HEIGHT) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        try (InputStream input = context.getContentResolver().openInputStream(selectedImage)) {
            return BitmapFactory.decodeStream(input, null, o2);
        }
    }

    /**
     * Returns early without a network or without a stored record. The URL targets the record's
     * appIp and port, using http for secureFlag 0 and https for 1; any other flag leaves the path
     * empty. A fresh random key is RSA-encrypted with the record's public key to form
     * challengeResponse. The username and appId of every stored credential are encrypted with
     * CryptLib under SHA256(randomKey, 32). The reply is decrypted with that same derived key and
     * parsed as ProvisionModel entries. Those entries go to checkAlert and are stored under
     * PROM_RESPONSE, and then callBack receives the success string.
     */
    public void getAssociatedUsers(Context context, iPcallBack callBack) {
        if (!IPlogic.isNetworkAvailable(context)) return;
        String urlpath = "";
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(context);
        Credentials credentials = databaseHandler.getRecord();
        if (credentials == null)
            return;
        if (credentials.getSecureFlag() == 0) {
            urlpath = "http://" + credentials.getAppIp() + ":" + credentials.getAppPort() + "/mfid/requestSession_getAssociatedUserNew.action";
        }
        if (credentials.getSecureFlag() == 1) {
            urlpath = "https://" + credentials.getAppIp() + ":" + credentials.getAppPort() + "/mfid/requestSession_getAssociatedUserNew.action";
        }
        // If CryptLib can't be built, _crypt stays null, the payload step throws inside its own
        // try, and the request is still sent with an empty payload.
        CryptLib _crypt = null;
        try {
            _crypt = new CryptLib();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        // Fresh session key, sent RSA-encrypted with the server's public key
        String challengeResponse = "";
        try {
            randomKey = LckRandom.createLckPass(16, null);
            byte[] encryptedKey = new KeyGeneration().RSAEncrypt(randomKey, credentials.getPublicKey());
            challengeResponse = Base64.encodeToString(encryptedKey, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String payload = "";
        try {
            ArrayList<Credentials> credentialslist = databaseHandler.getAllCred();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < credentialslist.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("username", credentialslist.get(i).getUsrName());
                jsonObject.put("appId", credentialslist.get(i).getAppId());
                jsonArray.put(jsonObject);
            }
            // The derived key made here must match the one recomputed at the decrypt step from
            // finalRandomKey.
            payload = _crypt.encrypt(jsonArray.toString(), CryptLib.SHA256(randomKey, 32));
        } catch (Exception e) {
            e.printStackTrace();
        }
        GenericAsync genericAsync = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", credentials.getUsrName());
            jsonObject.put("appId", credentials.getAppId());
            jsonObject.put("payload", payload);
            jsonObject.put("deviceId", "" + MyApplication.getInstance().getDeviceId(context));
            jsonObject.put("challengeResponse", challengeResponse);
            // Every field goes into the URL query string. The execute call below passes only an
            // empty JSON object.
            urlpath = urlpath + getPostDataString(jsonObject);
            CryptLib finalCryptLib = _crypt;
            // This request's own key: a later call replaces randomKey before this reply arrives.
            String finalRandomKey = randomKey;

             genericAsync = new GenericAsync(context, urlpath, new iPcallBack() {
            @Override
            public void myIpCallBack(String result) {
                // The connect-failure string is the only error that is passed on to callBack.
                if (result.equalsIgnoreCase(context.getString(R.string.failedtoconnect))) {
                    if (callBack != null)
                        callBack.myIpCallBack(result);
                } else {

                        try {
                            // These server error strings, and the two below, end the callback
                            // silently. callBack is not invoked, so callers get no signal for
                            // them.
                            if (result.equalsIgnoreCase("Please enter username") || result.equalsIgnoreCase("Please enter application Id") || result.equalsIgnoreCase("device id is empty") || result.equalsIgnoreCase("Please enter challenge")  ||
                                    result.equalsIgnoreCase("error")||result.equalsIgnoreCase("Decryption failed") ||
                                    result.equalsIgnoreCase("Get Request Not Allowed") || result.equalsIgnoreCase("default/exception")) {
                                return;
                            } else if (result.equalsIgnoreCase("User is not associated to PushToken")) {
                                return;
                            }else if(result.equalsIgnoreCase("Device not registered")){
                                return;
                            } else {
                                String secretkey = CryptLib.SHA256(finalRandomKey, 32);
                                String plainText = finalCryptLib.decrypt(result, secretkey);
                                Gson gson = new Gson();
                                // A TypeToken is needed because Gson can't recover the element
                                // type of a generic ArrayList at runtime.
                                Type type = new TypeToken<ArrayList<ProvisionModel>>() {
                                }.getType();
                                ArrayList<ProvisionModel> provisionModelArrayList = gson.fromJson(plainText, type);
                                if (provisionModelArrayList != null) {
                                    // checkAlert runs before the save because it can set noOfDays
                                    // to 0 on these models, and that change is what gets stored.
                                    checkAlert(provisionModelArrayList, context);
                                    try {
                                        MyApplication.getInstance().saveSharedPrefString(MyConstants.PROM_RESPONSE,new Gson().toJson(provisionModelArrayList),context);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    String time = new SimpleDateFormat(DATEFORMAT, Locale.getDefault()).format(new Date());
                                    // Today's ddMMyyyy string is stored as both key and value, so
                                    // the presence of that key records that a reply was processed
                                    // on that day.
                                    MyApplication.getInstance().saveSharedPrefString(time, time, context);

                                    if (callBack != null)
                                        callBack.myIpCallBack(context.getString(R.string.success));
                                }
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

            }
        }, false, credentials.getSecureFlag() == 1, true);
        genericAsync.execute(new JSONObject().toString());

    } catch (Exception e) {
        e.printStackTrace();
    }
}

    // Warns about locally stored credentials whose re-provisioning expires within three days
    private void checkAlert(ArrayList<ProvisionModel> provisionModelArrayList, Context context) {
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(context);
        ArrayList<Credentials> credentialslist = databaseHandler.getAllCred();
        ArrayList<Integer> credentialIndexes = new ArrayList<>();
        ArrayList<Integer> provisionIndexes = new ArrayList<>();
        for (int i = 0; i < credentialslist.size(); i++) {
            Credentials credentials = credentialslist.get(i);
            for (int j = 0; j < provisionModelArrayList.size(); j++) {
                ProvisionModel model = provisionModelArrayList.get(j);
                // Models missing any of the three matching fields are skipped, which keeps
                // equalsIgnoreCase from running on null.
                if (model.getAppId() == null || model.getDomainName() == null || model.getUsername() == null)
                    continue;
                if (model.getAppId().equalsIgnoreCase(credentials.getAppId())
                        && model.getDomainName().equalsIgnoreCase(credentials.getDomainName())
                        && model.getUsername().equalsIgnoreCase(credentials.getUsrName()) && "true".equalsIgnoreCase(model.getReProvisioningStatus())) {
                    credentialIndexes.add(i);
                    provisionIndexes.add(j);
                }

            }

        }
        for (int i = 0; i < credentialIndexes.size(); i++) {
            int provisionPos = provisionIndexes.get(i);
            int dbpos = credentialIndexes.get(i);
            ProvisionModel model = provisionModelArrayList.get(provisionPos);
            Credentials credentials = credentialslist.get(dbpos);
            try {
                // When the SHA512 of the stored seed differs from the model's seed, days drops to
                // 0, and 0 falls outside the alert window below. The change is made on the shared
                // model object.
                if (!CryptLib.SHA512("" + credentials.getSeed()).equalsIgnoreCase(model.getSeed())) {
                    model.setNoOfDays(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int days = -1;
            if (provisionPos != -1) {
                days = model.getNoOfDays();
                // The alert window is 1 to 3 days inclusive: 3 alerts, while 4 or 0 does not.
                if (!(days <= 3 && days > 0))
                    days = -1;
            }

            if (days != -1)
                showAlert(credentials, context, days);
        }


    }

    /**
     * Builds a dismiss-only dialog. The catch absorbs failures such as a context that can't host a
     * dialog window.
     */
    private void showAlert(Credentials model, Context context, int diff) {
        try {
            if (context == null)
                return;
            new AlertDialog.Builder(context)
                    .setMessage("Only " + diff + " days left for user " + model.getUsrName() + " with domain " + model.getDomainName() + " and application " + model.getApplication())
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns a server result code into a toast. "success_0" also opens PullActivity and suppresses
     * the mail launch, and unrecognised strings go to validationCheck. When launchMail remains
     * true, the app saved under the packagenamekey preference is launched; with none saved, the
     * mail chooser opens instead.
     */
    public void updateipCallBackLogic(Context context, String result, boolean launchMail) {
        if (result.equalsIgnoreCase("success_1")) {
            Toast.makeText(context, R.string.ip_update_success, Toast.LENGTH_SHORT).show();
        } else if (result.equalsIgnoreCase("success_0")) {
            Toast.makeText(context, R.string.ip_update_success_0, Toast.LENGTH_SHORT).show();
            intentTransaction(context, PullActivity.class, null);
            // Reassigning the parameter only affects the launch step at the end of this call.
            launchMail = false;
        } else if (result.equalsIgnoreCase("no_ipchange")) {
            Toast.makeText(context, R.string.ip_update_success, Toast.LENGTH_SHORT).show();
        } else if (result.equalsIgnoreCase("exception_occured")) {
            Toast.makeText(context, "Unable to connect with the server", Toast.LENGTH_SHORT).show();
        } else if (result.equalsIgnoreCase("no_internet"))
            Toast.makeText(context, R.string.nointernet, Toast.LENGTH_SHORT).show();
        else if (result.equalsIgnoreCase("Please enter license id") || result.equalsIgnoreCase("device id is empty")
                || result.equalsIgnoreCase("Please enter challenge") || result.equalsIgnoreCase("Decryption failed") || result.equalsIgnoreCase("Get Request Not Allowed") ||
                result.equalsIgnoreCase("error") || result.equalsIgnoreCase("default/exception")) {
            Toast.makeText(context, R.string.activation_not_completed, Toast.LENGTH_SHORT).show();
        } else if (result.equalsIgnoreCase("Device not registered")) {
            Toast.makeText(context, R.string.device_not_registered, Toast.LENGTH_SHORT).show();
        } else if (result.equalsIgnoreCase("starting_alarm"))
            Toast.makeText(context, R.string.failedtoconnect, Toast.LENGTH_SHORT).show();
        else if (result.equalsIgnoreCase("User does not associated to application"))
            Toast.makeText(context, R.string.not_associated_user, Toast.LENGTH_SHORT).show();
        else {
            validationCheck(context, result);
        }
        if (launchMail)
            if (MyApplication.getInstance().getSharedPrefString(context.getString(R.string.packagenamekey), context).isEmpty())
                openChooser(context);
            else {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(MyApplication.getInstance().getSharedPrefString(context.getString(R.string.packagenamekey), context));
                if (launchIntent != null) {
                    context.startActivity(launchIntent);//null pointer check in case package name was not found
                } else {
                    // The stale package name is cleared so the next call goes straight to the
                    // chooser.
                    MyApplication.getInstance().saveSharedPrefString(context.getString(R.string.packagenamekey), "", context);
                    Toast.makeText(context, "Package not found", Toast.LENGTH_SHORT).show();
                    openChooser(context);
                }
            }
    }

    /**
     * Finds every app that handles a mailto: VIEW intent. The chooser wraps the launch intent of
     * the first app, and each of the others is added as a LabeledIntent carrying its label and
     * icon, so picking one launches that app rather than composing a message. With no matches
     * nothing is shown. NEW_TASK lets this start from a non-Activity context.
     */
    public void openChooser(Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"));
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> emailAppList = pm.queryIntentActivities(emailIntent, 0);
        if (emailAppList.size() > 0) {
            Intent launchIntent = pm.getLaunchIntentForPackage(emailAppList.get(0).activityInfo.packageName);
            Intent chooserIntent = Intent.createChooser(launchIntent, context.getString(R.string.user_reg_email_client_chooser_title));
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            List<LabeledIntent> labeledIntents = new ArrayList();
            for (int i = 1; i < emailAppList.size(); i++) {
                ResolveInfo ri = emailAppList.get(i);
                String packageName = ri.activityInfo.packageName;
                Intent intent = pm.getLaunchIntentForPackage(packageName);
                labeledIntents.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, labeledIntents.toArray(new LabeledIntent[labeledIntents.size()]));
            context.startActivity(chooserIntent);
        }
    }

    /**
     * Despite the name it shows a toast; a null msg displays as "null" because of the string
     * concatenation.
     */
    public void showAlert(Context context, String msg) {
        Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the cached credentials when set. Otherwise it reads the database and returns the
     * first credential with a non-empty appIp, falling back to the first entry, or a new empty
     * Credentials when the database has none. The database result is not stored into the cache.
     */
    public Credentials getCurrentCredentials(Context context) {
        if (currentCredentials == null) {
            DatabaseHandler databaseHandler = new DatabaseHandler(context);
            ArrayList<Credentials> credentials = databaseHandler.getAllCred();
            if (credentials == null || credentials.size() == 0)
                return new Credentials();

            if (credentials.get(0).getAppIp() != null && !credentials.get(0).getAppIp().isEmpty())
                return credentials.get(0);

            for (int i = 0; i < credentials.size(); i++) {
                Credentials credentialsdb = credentials.get(i);
                if (credentialsdb.getAppIp() != null && !credentialsdb.getAppIp().isEmpty())
                    return credentialsdb;
            }

            return credentials.get(0);
        } else
            return currentCredentials;
    }

    public void setCurrentCredentials(Context context, Credentials credentials) {
        this.currentCredentials = credentials;
    }

    /**
     * Builds "?k1=v1&k2=v2" with both keys and values URL-encoded as UTF-8, in the order
     * JSONObject.keys() yields them. For example {"username":"a b"} gives "?username=a+b". An
     * empty object yields "".
     */
    public String getPostDataString(JSONObject jsonobject) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = jsonobject.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            Object value = jsonobject.get(key);
            if (first) {
                result.append("?");
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        Log.e("params", result.toString());
        return result.toString();
    }

    /**
     * Parses with the from pattern in the default locale and formats with the to pattern. On any
     * parse failure it returns "".
     */
    public String getDateString(String dateinput, String from, String to) {
        String date = "";
        try {
            Date inputdate = new SimpleDateFormat(from, Locale.getDefault()).parse(dateinput);
            date = new SimpleDateFormat(to).format(inputdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * A parse failure returns the current time rather than null, so callers can't tell bad input
     * from a real value.
     */
    public Date getDate(String dateinput, String from) {
        SimpleDateFormat sdf = new SimpleDateFormat(from);
        try {
            return sdf.parse(dateinput);
        } catch (Exception e) {
            e.printStackTrace();
            return Calendar.getInstance().getTime();
        }
    }

    /**
     * Returns false, and shows a toast, for each recognised failure. It returns true for anything
     * containing "Success" and for any unrecognised text. The order matters: the contains checks
     * run first, so a reply containing both "User is locked" and "Success" is reported as locked.
     */
    public boolean validationCheck(Context context, String result) {
        if (result.contains("Activation key field is empty.Please provide data to Activation key field") ||
                result.contains("Activation key field is invalid.") ||
                result.contains("Mobile type field is empty.Please provide data to Activation key field") ||
                result.contains("device id is empty") ||
                result.contains("User is not associated to license key")) {
            Toast.makeText(context, R.string.failed_activation, Toast.LENGTH_SHORT).show();
            return false;
        } else if (result.contains("User is locked")) {
            Toast.makeText(context, R.string.locked_user, Toast.LENGTH_SHORT).show();
            return false;
        } else if (result.contains("Token is locked")) {
            Toast.makeText(context, R.string.locked_token, Toast.LENGTH_SHORT).show();
            return false;
        } else if (result.contains("Activation not completed.Try again later!") ||
                result.equalsIgnoreCase("Server is busy.Try again later!") || result.equalsIgnoreCase("Default")) {
            Toast.makeText(context, R.string.activation_not_completed, Toast.LENGTH_SHORT).show();
            return false;
        } else if (result.contains("License key is already used.")) {
            Toast.makeText(context, R.string.license_already_assigned, Toast.LENGTH_SHORT).show();
            return false;
        } else if (result.contains("OTP is incorrect")) {
            Toast.makeText(context, R.string.incorrect_otp, Toast.LENGTH_SHORT).show();
            return false;
        } else if (result.contains("Success")) {
            return true;
        } else if (result.equalsIgnoreCase("Please enter username") || result.equalsIgnoreCase("Please enter application Id") || result.equalsIgnoreCase("device id is empty") || result.equalsIgnoreCase("Please enter challenge") ||
                result.equalsIgnoreCase("error")||result.equalsIgnoreCase("Decryption failed") ||
                result.equalsIgnoreCase("Get Request Not Allowed") || result.equalsIgnoreCase("default/exception")) {
            Toast.makeText(context, R.string.activation_not_completed, Toast.LENGTH_SHORT).show();
            return false;
        } else if (result.equalsIgnoreCase("User is not associated to PushToken")) {
            Toast.makeText(context, R.string.not_associated_user, Toast.LENGTH_SHORT).show();
            return false;
        } else if(result.equalsIgnoreCase("Device not registered")){
            Toast.makeText(context, R.string.device_not_registered, Toast.LENGTH_SHORT).show();
            return false;
        }else if (result.equalsIgnoreCase(context.getString(R.string.failedtoconnect))) {
            Toast.makeText(context, R.string.failedtoconnect, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Does nothing when no credentials are stored. Otherwise it shows the upgrade notice and
     * deletes every stored credential at once; the OK button only dismisses the dialog, so the
     * deletion does not depend on the user's answer.
     */
    public void checkUpgradeTest(Context context) {
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(context);
        ArrayList<Credentials> credentials = databaseHandler.getAllCred();
        if (credentials == null || credentials.size() <= 0)
            return;
        CustomDialog dialog = new CustomDialog(context, 2);
        dialog.show();
        dialog.getmTvTitle().setText("Alert!");
        dialog.getmTvMsg().setText("Dear User, since you have upgraded your application recently, we would need you to validate your credentials once before you can proceed.");
        dialog.getmIvOk().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        for (Credentials credentials1 : credentials) {

            databaseHandler.delete(credentials1);
        }
        // Hiding cancel after show leaves OK as the only way to close the dialog.
        dialog.getmIvCancel().setVisibility(View.GONE);
    }

    /**
     * Continues only when MyConstants.disableSync is true and GetAccountPermission reports the
     * permission as granted.
     */
    public void syncAccount(Activity activity) {
        if (!MyConstants.disableSync)
            return;
        GetAccountPermission getAccountPermission = new GetAccountPermission(activity);
        boolean per = getAccountPermission.checkPermission();
        if (!per)
            return;
        findAccounts(activity);
    }

    /**
     * Lists accounts of the hard-coded type and lets the user multi-select them. On OK, automatic
     * sync for the hard-coded authority is turned off for each selected account. The selection
     * indices map back into accounts because accountNames is filled in the same order.
     */
    private void findAccounts(Activity activity) {
        AccountManager am = AccountManager.get(activity);
        Account[] accounts = am.getAccountsByType("com.google.android.gm.legacyimap");
        if (accounts == null)
            return;
        String[] accountNames = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            Account account = accounts[i];
            String accountName = account.name;
            String accountType = account.type;
            accountNames[i] = account.name;
            Log.e("acss", "accname " + accountName + "  type " + accountType);
        }

        ArrayList<Integer> selectedItems = new ArrayList<>();
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle("Set Mail Preference")
                .setMultiChoiceItems(accountNames, null,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                if (isChecked) {
                                    // Items are added on check and removed on uncheck, so the list
                                    // holds the current selection.
                                    selectedItems.add(which);
                                } else if (selectedItems.contains(which)) {
                                    // Integer.valueOf makes this remove by value; remove(int)
                                    // would remove by position and could pick the wrong item or go
                                    // out of range.
                                    selectedItems.remove(Integer.valueOf(which));
                                }

                            }
                        })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {//user clicks OK
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < selectedItems.size(); i++) {
                            ContentResolver.setSyncAutomatically(accounts[selectedItems.get(i)], "com.google.android.gm.email.provider", false);
                            try {
                                Object[] syncAdapterTypes = ContentResolver.getSyncAdapterTypes();
                                int leng = syncAdapterTypes.length;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        // With no accounts, a Snackbar is shown instead of an empty dialog.
        if (accounts == null || accounts.length <= 0) {
            Snackbar.make(activity.getWindow().getDecorView().getRootView(), "Mail not configured", Snackbar.LENGTH_SHORT).show();
        } else
            alertDialog.show();
    }
    /**
     * Requests the key from MyConstants.SERVER_IP, using https when that address starts with
     * "https". The reply first goes through validationCheck, which shows a toast and stops on
     * known errors. An empty reply or the connect-failure string shows a toast. Otherwise the last
     * comma-separated piece is handed to the callback: a reply of "a,b,c" delivers "c".
     */
    public void getPublicKey(Context context,OnMessageRecieveCallBack onMessageRecieveCallBack){
        try {
            GenericAsync genericAsync = new GenericAsync(context, MyConstants.SERVER_IP+"/mfid/requestSession_getPublicKey.action", new iPcallBack() {
                @Override
                public void myIpCallBack(String result) {
                    try {
                        if (!MyApplication.getInstance().validationCheck(context, result))
                            return;
                        if (result.isEmpty() || result.equalsIgnoreCase(context.getString(R.string.failedtoconnect))) {
                            MyApplication.getInstance().showToast(context, context.getString(R.string.failedtoconnect));
                            return;
                        }


                        try {
                            // The key is the last comma-separated part of the response
                            String[] parts = result.split(",");
                            if(parts == null || parts.length == 0)
                                return;
                            String publicKey = parts[parts.length-1];
                            if (onMessageRecieveCallBack != null && publicKey!=null) {
                                onMessageRecieveCallBack.onMessageRecieve(publicKey);

                            } else
                                MyApplication.getInstance().showToast(context, context.getString(R.string.failedtoconnect));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, true, MyConstants.SERVER_IP.toLowerCase().startsWith("https"), true);
            genericAsync.execute(new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Covers connectivity, Wi-Fi state, network state and boot completion. It does not include the
     * SMS received action, so with this filter alone every delivery to networkChangeReceiver takes
     * the IPlogic branch.
     */
    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        return intentFilter;
    }

    /**
     * SMS-received intents go to receiveSMS. Every other action, including a missing one, runs
     * IPlogic.ipMethod(null).
     */
    BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = "";
            try {
                Log.e("action", intent.getAction());
                action = intent.getAction();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (action != null && action.equalsIgnoreCase(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
                MyApplication.getInstance().receiveSMS(context, intent);
            } else {
                IPlogic iPlogic = new IPlogic(context);
                iPlogic.ipMethod(null);
            }
        }
    };

    public BroadcastReceiver getNetworkBroadCastReceiver() {
        return networkChangeReceiver;
    }

    // Broadcasts the last word of the first sentence of the SMS as the OTP
    public void receiveSMS(Context context, Intent intent) {
        try {
            if (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
                String message = "";
                for (SmsMessage currentSMS : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                    message += currentSMS.getMessageBody();
                }
                String[] sentences = message.split("\\.");
                if (sentences.length > 0) {
                    String[] words = sentences[0].split(" ");
                    if (words.length > 0) {
                        // The broadcast is local, so only receivers registered in this app for the
                        // "OTP" action get the "SMS" extra. It is sent whether or not the word is
                        // numeric.
                        Intent intentmessage = new Intent("OTP");
                        intentmessage.putExtra("SMS", words[words.length - 1]);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intentmessage);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * These callbacks fire only when this object is registered for activity lifecycle callbacks.
     * The field keeps the last resumed activity, and none of the other callbacks clear it.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        this.activity = activity;

    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onTrimMemory(int level) {
        // Set for every trim level; nothing in this class resets it to false.
        MyConstants.APP_BACKGROUND = true;
        super.onTrimMemory(level);
    }

    public Activity activity;


    /**
     * Clears the cache so getCurrentCredentials reads the database afresh. The result is true when
     * any stored credential has a non-empty appIp, since that lookup prefers such entries. The two
     * calls each read the database, because the lookup result is not cached.
     */
    public boolean showFields(Context context) {
        MyApplication.getInstance().setCurrentCredentials(context, null);
        return MyApplication.getInstance().getCurrentCredentials(context).getAppIp() != null
                && !MyApplication.getInstance().getCurrentCredentials(context).getAppIp().isEmpty();
    }
}
