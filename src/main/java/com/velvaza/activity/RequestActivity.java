/*
 * Displays a login request, passed as JSON in the "Notification_Details" extra, and sends the
 * user's accept or deny decision to the matching account's server. onCreate parses the request,
 * fills the views through showRequest and wires both buttons to answer. When the intent's action
 * is already "accept" or "deny", it answers at once. answer finds the account with accountOf, adds
 * the request Key and the decision to ServerRequest's payload and posts
 * "requestSession_updateDecision.action", closing the screen on success.
 */
package com.velvaza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvaza.app.MyApplication;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.innodata.R;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.Credentials;
import com.velvaza.model.NotificationModel;
import com.velvaza.utils.ServerRequest;
import com.velvaza.utils.Utilities;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Shows a login request ("Notification_Details") with Accept and Deny and sends the answer to the
 * account's server; started with the action "accept" or "deny" it answers at once.
 */
public class RequestActivity extends AppCompatActivity {

    NotificationModel request;

    /**
     * Subclasses override this to use another layout, which must hold the same view ids that
     * onCreate looks up.
     */
    protected int getLayout() {
        return R.layout.activity_request;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        request = new Gson().fromJson(getIntent().getStringExtra("Notification_Details"), NotificationModel.class);
        showRequest(this, request, R.id.txt_user, R.id.txt_app_name, R.id.txt_org_name, R.id.txt_ip, R.id.txt_country, R.id.txt_date_time);
        findViewById(R.id.tv_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer("accept");
            }
        });
        findViewById(R.id.tv_deny).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer("deny");
            }
        });
        // With such an action the decision is sent without a tap; the screen stays until the reply
        // arrives.
        if ("accept".equals(getIntent().getAction()) || "deny".equals(getIntent().getAction()))
            answer(getIntent().getAction());
    }

    /**
     * Fills the views, given in the order user, application, organisation, IP, location, date.
     */
    static void showRequest(AppCompatActivity activity, NotificationModel request, int... views) {
        // A null city or country becomes empty so the location text never shows "null".
        String city = request.getCity() == null ? "" : request.getCity();
        String country = request.getCountry() == null ? "" : request.getCountry();
        String date = Utilities.convertDateTime(request.getDate());
        String[] texts = {request.getUser() == null ? "" : MyApplication.getInstance().getUserText(activity, request.getUser()),
                request.getAppName(), request.getOrganization(), request.getIP(),
                city.isEmpty() || country.isEmpty() ? city + country : city + "," + country, date == null ? "" : date};
        // views may be at most six long, matching the six texts in this order; a longer list would
        // run past the array.
        for (int i = 0; i < views.length; i++)
            ((TextView) activity.findViewById(views[i])).setText(texts[i]);
    }

    /**
     * The stored account the request is for: same appId and user, else the first with an app IP.
     */
    static Credentials accountOf(AppCompatActivity activity, NotificationModel request) {
        // An account matches when its appId equals the request's and the request user equals
        // either userxml or usrName, ignoring case; request.getUser() is dereferenced here. The
        // fallback getRecord gives the first account with an app IP, else the first account, else
        // null.
        for (Credentials credentials : DatabaseHandler.getInstance(activity).getAllCred())
            if (credentials.getAppId() != null && credentials.getAppId().equals(request.getAppId())
                    && (request.getUser().equalsIgnoreCase(credentials.getUserxml()) || request.getUser().equalsIgnoreCase(credentials.getUsrName())))
                return credentials;
        return DatabaseHandler.getInstance(activity).getRecord();
    }

    void answer(String decision) {
        try {
            Credentials credentials = accountOf(this, request);
            JSONObject payload = ServerRequest.payload(this, credentials);
            payload.put("Key", request.getKey());
            payload.put("decision", decision);
            new ServerRequest().send(this, credentials, "requestSession_updateDecision.action", payload, true, new iPcallBack() {
                @Override
                public void myIpCallBack(String result) {
                    // Success is the success string compared ignoring case; any other reply goes
                    // to validationCheck, and the failure toast shows only when that returns true.
                    if (result.equalsIgnoreCase(getString(R.string.success))) {
                        MyApplication.getInstance().showToast(RequestActivity.this, getString(R.string.updatedec_success));
                        finish();
                    } else if (MyApplication.getInstance().validationCheck(RequestActivity.this, result)) {
                        MyApplication.getInstance().showToast(RequestActivity.this, getString(R.string.failed_updatedecesion));
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions while building or sending the request end here, with the same failure
            // toast as a refused reply.
            MyApplication.getInstance().showToast(this, getString(R.string.failed_updatedecesion));
        }
    }
}
