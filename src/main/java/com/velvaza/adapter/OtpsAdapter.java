/*
 * Shows one card per stored credential with its current one-time code, countdown and expiry state,
 * and handles copy, edit, policy and delete actions on the card. Each bind picks how to get the
 * code: credentials whose license key equals the domain name get a time-based code computed here
 * from the seed and an NTP-corrected clock, and all others get theirs from AuthPushUtil.createOTP
 * with the stored counter. Re-provisioning entries are parsed once from shared preferences when
 * the adapter is built and matched to each card to show or block by expiry. Deleting asks for
 * confirmation, may first call the server, then removes the credential from the database and the
 * list and moves to the home or splash screen depending on whether any credentials remain.
 */
package com.velvaza.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.activity.ActivityForm;
import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.ManagePolicyActivity;
import com.velvaza.activity.RegisterActivityUsingQR;
import com.velvaza.activity.SplashActivity;
import com.velvaza.app.MyApplication;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.dialog.CustomDialog;
import com.velvaza.googleauthenticator.AccountDb;
import com.velvaza.googleauthenticator.PasscodeGenerator;
import com.velvaza.innodata.R;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.Credentials;
import com.velvaza.model.ProvisionModel;
import com.velvaza.utils.AuthPushUtil;
import com.velvaza.utils.GenericAsync;
import com.velvaza.utils.MyConstants;
import com.velvaza.utils.encryption.CryptLib;
import com.velvaza.utils.encryption.KeyGeneration;
import com.velvaza.utils.encryption.LckRandom;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.json.JSONObject;

public class OtpsAdapter extends RecyclerView.Adapter<OtpsAdapter.ViewHolder> {

    /**
     * The caller's list itself is kept, so removals made here after a delete also change the
     * caller's list.
     */
    ArrayList<Credentials> credentialsList;
    Context context;

    /**
     * Code lengths passed to PasscodeGenerator: six digits without a challenge, nine with one.
     */
    private static final int PIN_LENGTH = 6;
    private static final int REFLECTIVE_PIN_LENGTH = 9;
    /**
     * Both describe the same 30-second step: this one in seconds for the countdown, the next in
     * milliseconds for the counter.
     */
    int GOOGLEDEFAULTCOUNTER = 30;
    long TOTPCOUNTER = 30000;

    /**
     * Parsed only in the constructor, so entries saved later are not seen until a new adapter is
     * built.
     */
    ArrayList<ProvisionModel> provisionModels;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, mTxtAppName, mTxtOtp, mTxtSeconds, mTxtExpTime;
        ImageView mIvDelete, mIvUpdate, mIvMngPolicy, img_copy;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            mTxtAppName = itemView.findViewById(R.id.tv_appname);
            mTxtOtp = itemView.findViewById(R.id.tv_otp);
            mTxtSeconds = itemView.findViewById(R.id.tv_sec);
            mTxtExpTime = itemView.findViewById(R.id.tv_exp_txt);
            mIvDelete = itemView.findViewById(R.id.iv_delete);
            mIvUpdate = itemView.findViewById(R.id.iv_update);
            mIvMngPolicy = itemView.findViewById(R.id.iv_mng_policy);
            img_copy = itemView.findViewById(R.id.img_copyClipboard);
        }
    }

    /**
     * An empty or missing preference string gives an empty list, so the matching loop in
     * onBindViewHolder finds nothing and no expiry line is shown.
     */
    public OtpsAdapter(Context context, ArrayList<Credentials> credentialsList) {
        this.context = context;
        this.credentialsList = credentialsList;
        Gson gson = new Gson();
        String response = MyApplication.getInstance().getSharedPrefString(MyConstants.PROM_RESPONSE, context);
        if (response != null && !response.isEmpty()) {
            provisionModels = gson.fromJson(response, new TypeToken<ArrayList<ProvisionModel>>() {
            }.getType());
        } else {
            provisionModels = new ArrayList<>();
        }
    }

    @Override
    public OtpsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View contactView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_otps, parent, false);

        // Return a new holder instance
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(final OtpsAdapter.ViewHolder holder, int position) {
        // Everything below runs inside one try block, so a failure part-way leaves the row with
        // whatever was set before it.
        final Credentials credentials = credentialsList.get(position);
        try {
            // Slot 0 holds the code, slot 1 the seconds left and slot 2 the unit word; both
            // branches fill all three because all three are read after the branch.
            String otpRemTime[] = new String[3];
            if (credentials.getLicenseKey() != null && !credentials.getLicenseKey().isEmpty() && credentials.getDomainName() != null
                    && !credentials.getDomainName().isEmpty() && credentials.getLicenseKey().equalsIgnoreCase(credentials.getDomainName())) {
                // Time-based OTP computed locally, corrected by the NTP offset
                long ntpOffset = AuthPushUtil.getGoogleNTPOffset(context);
                long timeInMillis = System.currentTimeMillis() - ntpOffset;
                // Counts whole 30-second steps since the epoch; for example 95,000 ms gives
                // counter 3, and the code changes when the clock reaches 120,000 ms.
                long previousUpdate = timeInMillis / TOTPCOUNTER;
                otpRemTime[0] = computePin(credentials.getSeed(), previousUpdate, null);

                long remainingTime=0;
                long timeInSec = timeInMillis/1000;
                // Seconds left in the current step: at 1,000 s the remainder is 10, so 20 remain;
                // at 990 s the remainder is 0 and the full 30 is shown instead of 0.
                if (timeInSec % GOOGLEDEFAULTCOUNTER == 0) {
                    remainingTime = GOOGLEDEFAULTCOUNTER;
                } else {
                    remainingTime = timeInSec % GOOGLEDEFAULTCOUNTER;
                    if (remainingTime < 1) {
                        remainingTime = remainingTime + GOOGLEDEFAULTCOUNTER;
                    } else {
                        remainingTime = GOOGLEDEFAULTCOUNTER - remainingTime;
                    }
                }

                otpRemTime[1] = remainingTime + "";
                // Only a count of 0 or 1 takes the singular word.
                if (remainingTime <= 1) {
                    otpRemTime[2] = "sec";
                } else {
                    otpRemTime[2] = "secs";
                }

                String usrName = "";
                // Splits on ':' and shows the second part if there is one, else the first:
                // "dom:user" shows "user" and "a:b:c" shows "b". A name of just ":" splits to an
                // empty array, so the whole name is shown; a null name shows nothing.
                String[] nameParts = credentials.getUsrName() != null ? credentials.getUsrName().split("\\:") : new String[0];
                if (nameParts.length > 1) {
                    usrName = nameParts[1];
                } else if (nameParts.length > 0) {
                    usrName = nameParts[0];
                } else {
                    usrName = credentials.getUsrName();
                }

                holder.tv_name.setText(usrName);
                holder.mTxtAppName.setText(credentials.getDomainName());

            } else {
                // Counter-based path: the returned array is read by the same indexes as the local
                // one, so it must hold at least three entries.
                otpRemTime = AuthPushUtil.createOTP(context, credentials.getSeed(), String.valueOf(credentials.getCounter()));
                // These cards show the formatted user text as it stands, and the app name is
                // joined to the domain with " - ".
                holder.tv_name.setText(MyApplication.getInstance().getUserText(context, credentials.getUsrName()));
                holder.mTxtAppName.setText(credentials.getDomainName() + " - " + credentials.getApplication());
            }

            // A fixed large size is set on every bind because the view may be reused from another
            // row.
            holder.mTxtOtp.setText(otpRemTime[0]);
            holder.mTxtOtp.setTextSize(60);
            holder.mTxtSeconds.setText(otpRemTime[1] + " " + otpRemTime[2]);

            // An empty code is shown as dashes with no expiry text, but the copy action still
            // copies the empty string.
            if (otpRemTime[0].equalsIgnoreCase("")) {
                holder.mTxtExpTime.setText("");
                holder.mTxtOtp.setText("------");
            }

            if (credentials.getAutoid() == 1) {
                holder.mIvDelete.setVisibility(View.VISIBLE);
            } else {
                holder.mIvDelete.setVisibility(View.VISIBLE);
            }

            // The policy icon needs an app address; the flag check at the end of the bind sets
            // this again.
            if (credentials.getAppIp() != null && !credentials.getAppIp().isEmpty()) {
                holder.mIvMngPolicy.setVisibility(View.VISIBLE);
            } else {
                holder.mIvMngPolicy.setVisibility(View.INVISIBLE);
            }

            // Finds the provision entry with the same appId, domain and username (ignoring case)
            // whose re-provisioning status is "true"; if several match, the last one wins. A null
            // status does not match.
            int provisionIndex = -1;
            for (int i = 0; i < provisionModels.size(); i++) {
                ProvisionModel model = provisionModels.get(i);
                if (model.getAppId() != null && model.getDomainName() != null && model.getUsername() != null &&
                        model.getAppId().equalsIgnoreCase(credentials.getAppId()) &&
                        model.getDomainName().equalsIgnoreCase(credentials.getDomainName()) &&
                        model.getUsername().equalsIgnoreCase(credentials.getUsrName())) {
                    if ("true".equalsIgnoreCase(model.getReProvisioningStatus())) {
                        provisionIndex = i;
                    }
                }
            }

            // Day counts map to: 0 blanks the code and shows "Expired!" without the countdown; up
            // to 30 shows the reformatted re-provisioning date, from 24-hour form to a 12-hour
            // form with an AM/PM marker; above 30 hides the expiry line.
            if (provisionIndex != -1) {
                int noOfDays = provisionModels.get(provisionIndex).getNoOfDays();
                if (noOfDays == 0) {
                    // Clearing slot 0 also makes the copy action copy an empty string for an
                    // expired row.
                    otpRemTime[0] = "";
                    holder.mTxtOtp.setText("------");
                    holder.mTxtExpTime.setText("Expired!");
                    holder.mTxtSeconds.setVisibility(View.GONE);
                } else if (noOfDays == 1) {
                    String dateString = MyApplication.getInstance().getDateString(provisionModels.get(provisionIndex).getReprovisioningDate(), "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy hh:mm aa");
                    holder.mTxtExpTime.setText("Expires on " + dateString);
                    holder.mTxtSeconds.setVisibility(View.VISIBLE);
                } else if (noOfDays <= 30) {
                    String dateString = MyApplication.getInstance().getDateString(provisionModels.get(provisionIndex).getReprovisioningDate(), "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy hh:mm aa");
                    holder.mTxtExpTime.setText("Expires on " + dateString);
                    holder.mTxtExpTime.setVisibility(View.VISIBLE);
                    holder.mTxtSeconds.setVisibility(View.VISIBLE);
                } else {
                    holder.mTxtExpTime.setVisibility(View.GONE);
                    holder.mTxtSeconds.setVisibility(View.VISIBLE);
                }
                // Three days or fewer turn the expiry text red, for example 2 days is red and 4
                // days is white.
                if (noOfDays <= 3) {
                    holder.mTxtExpTime.setTextColor(context.getResources().getColor(R.color.red_color));
                } else {
                    holder.mTxtExpTime.setTextColor(context.getResources().getColor(R.color.white_color));
                }
                // Sets the final visibility for every count, so a count of 0 still shows
                // "Expired!".
                holder.mTxtExpTime.setVisibility(noOfDays <= 30 ? View.VISIBLE : View.GONE);
            } else {
                // No matching re-provisioning entry means no expiry line, and the countdown shows.
                holder.mTxtExpTime.setVisibility(View.GONE);
                holder.mTxtSeconds.setVisibility(View.VISIBLE);
            }

            // Both the edit and policy actions first store this credential as the current one,
            // which the opened screen reads.
            holder.mIvUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.getInstance().setCurrentCredentials(context, credentials);
                    Bundle bundle = new Bundle();
                    // The update flag goes in the bundle; MyConstants.isGeneric chooses between
                    // the form screen and the QR registration screen.
                    bundle.putBoolean(MyConstants.isUpdate, true);
                    if (!MyConstants.isGeneric) {
                        MyApplication.getInstance().intentTransaction(context, ActivityForm.class, bundle);
                    } else {
                        MyApplication.getInstance().intentTransaction(context, RegisterActivityUsingQR.class, bundle);
                    }
                }
            });

            holder.mIvMngPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.getInstance().setCurrentCredentials(context, credentials);
                    context.startActivity(new Intent(context, ManagePolicyActivity.class));
                }
            });

            holder.mIvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not at bind time, so it matches the
                    // row's place if rows above it have changed.
                    openDialogLogic(holder, holder.getLayoutPosition(), credentials);
                }
            });

            // The copy action captures the code from this bind, so it copies what was computed
            // then; after an empty code, or on an expired row, it copies an empty string, not the
            // dashes.
            final String finalOtpRemTime[] = otpRemTime;
            holder.img_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String sOtp = finalOtpRemTime[0];
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The code is trimmed before copying; the "label" text is only the clip's
                    // description.
                    ClipData clip = ClipData.newPlainText("label", sOtp.trim());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "OTP Copied to Clipboard.", Toast.LENGTH_LONG).show();
                }
            });

            // This flag hides the policy and delete icons; without it the policy icon still needs an
            // app address.
            if (MyConstants.hide_ManageAcc_AddNew_DelUser_NoQR) {
                holder.mIvMngPolicy.setVisibility(View.INVISIBLE);
                holder.mIvDelete.setVisibility(View.INVISIBLE);
            } else {
                holder.mIvMngPolicy.setVisibility(credentials.getAppIp() != null && !credentials.getAppIp().isEmpty() ? View.VISIBLE : View.INVISIBLE);
                holder.mIvDelete.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return credentialsList.size();
    }

    /**
     * Dialog type 2 gives an OK and a Cancel button. OK picks one of three paths: a license key
     * equal to the domain name, or no license key, deletes locally at once; any other license key
     * first asks the server to remove the device and deletes locally only on an accepted reply.
     */
    private void openDialogLogic(final ViewHolder holder, final int position, final Credentials credentials) {

        final CustomDialog customDialog = new CustomDialog(context, 2);
        customDialog.show();
        customDialog.getmTvTitle().setText("Alert!");
        customDialog.getmTvMsg().setText("Do you want to delete this account?");

        customDialog.getmIvOk().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (credentials.getLicenseKey() != null && !credentials.getLicenseKey().isEmpty() && credentials.getDomainName() != null &&
                        !credentials.getDomainName().isEmpty() && credentials.getLicenseKey().equalsIgnoreCase(credentials.getDomainName())) {
                    afterDelLogic();
                } else if (credentials.getLicenseKey() != null && !credentials.getLicenseKey().isEmpty()) {
                    String url = "";

                    String strIP = "";

                    // The secure flag picks the scheme: 0 gives http and 1 gives https, both with
                    // the stored app address and port.
                    if (credentials.getSecureFlag() == 0) {
                        strIP = "http://" + credentials.getAppIp() + ":" + credentials.getAppPort();
                        url = strIP + "/mfid/requestSession_deleteManagePolicies";
                    }

                    if (credentials.getSecureFlag() == 1) {
                        strIP = "https://" + credentials.getAppIp() + ":" + credentials.getAppPort();
                        url = strIP + "/mfid/requestSession_deleteManagePolicies";
                    }

                    try {
                        // A fresh 16-character key is made per request; it travels RSA-encrypted
                        // with the credential's public key and Base64-encoded without line wraps,
                        // while the payload is encrypted with a key derived from the same random
                        // key by CryptLib.SHA256 with length 32.
                        String randomKey = LckRandom.createLckPass(16, null);
                        KeyGeneration rsa = new KeyGeneration();
                        byte[] encryptedKey = rsa.RSAEncrypt(randomKey, credentials.getPublicKey());
                        String challengeResponse = Base64.encodeToString(encryptedKey, Base64.NO_WRAP);
                        CryptLib cryptLib = new CryptLib();
                        String key = CryptLib.SHA256(randomKey, 32);
                        JSONObject jsonObjectData = new JSONObject();
                        // The payload names the user, the app, the record type to delete and this
                        // device.
                        jsonObjectData.put("username", credentials.getUserxml());
                        jsonObjectData.put("appId", credentials.getAppId());
                        jsonObjectData.put("type", "activatedDevices");
                        jsonObjectData.put("deviceId", MyApplication.getInstance().getDeviceId(context));
                        String payload = cryptLib.encrypt(jsonObjectData.toString(), key);
                        JSONObject object = new JSONObject();
                        object.put("challengeResponse", challengeResponse);
                        object.put("payload", payload);
                        object.put("deviceId", MyApplication.getInstance().getDeviceId(context));

                        // The request fields are appended to the URL, and the body sent at execute
                        // is an empty JSON object.
                        url = url + MyApplication.getInstance().getPostDataString(object);

                        GenericAsync mAsync = new GenericAsync(context, url, new iPcallBack() {
                            @Override
                            public void myIpCallBack(String result) {
                                // Both a success reply and "Device not registered" count as done,
                                // so a device the server no longer knows can still be removed
                                // here.
                                if (result.equalsIgnoreCase(context.getString(R.string.success))) {
                                    afterDelLogic();
                                } else if (result.contains("Device not registered")) {
                                    afterDelLogic();
                                } else {
                                    // Other replies keep the account and show the reply as a toast
                                    // only when validationCheck returns true.
                                    if (MyApplication.getInstance().validationCheck(context, result)) {
                                        Toast.makeText(context, "" + result, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }, true, url.startsWith("https://"), true);

                        mAsync.execute(new JSONObject().toString());

                    } catch (Exception e) {
                        // A failure while building or encrypting the request is only printed; the
                        // dialog stays open and nothing is deleted.
                        e.printStackTrace();
                    }
                } else {
                    afterDelLogic();
                }
            }

            // Uses the position captured when the dialog opened to remove from the list, then
            // reloads all credentials from the database to decide the next screen: any left goes
            // home, none clears the task and restarts at the splash screen.
            private void afterDelLogic() {
                customDialog.dismiss();
                DatabaseHandler.getInstance(context).delete(credentials);
                credentialsList.remove(position);
                MyApplication.getInstance().showToast(context, "Account deleted successfully.");

                DatabaseHandler db = new DatabaseHandler(context);
                ArrayList<Credentials> crediList = db.getAllCred();
                if ((crediList != null) && (crediList.size() > 0)) {
                    MyApplication.getInstance().intentTransaction(context, HomeActivity.class, null);
                } else {
                    MyApplication.getInstance().intentTransaction(context, SplashActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                notifyDataSetChanged();
            }
        });

        customDialog.getmIvCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
    }

    /**
     * Only the time-based path calls this, always with a null challenge, so it yields a six-digit
     * code for the given step counter.
     */
    private String computePin(String secret, long counter, byte[] challenge) throws Exception {
        // A null or empty seed throws, which the caller's try block catches, so that card shows no
        // fresh code.
        if (secret == null || secret.length() == 0) {
            throw new Exception("Null or empty secret");
        }

        try {
            PasscodeGenerator.Signer signer = AccountDb.getSigningOracle(secret);
            PasscodeGenerator pcg = new PasscodeGenerator(signer,
                    (challenge == null) ? PIN_LENGTH : REFLECTIVE_PIN_LENGTH);

            return (challenge == null) ? pcg.generateResponseCode(counter) :
                    pcg.generateResponseCode(counter, challenge);
        } catch (GeneralSecurityException e) {
            // Crypto errors from the signer are wrapped so callers handle one exception type.
            throw new Exception("Crypto failure", e);
        }
    }
}
