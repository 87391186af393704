/*
 * Fetches the current account's policy from its server and shows it as plain text rows. onCreate
 * sends "requestSession_getManagePolicies.action" through ServerRequest. The callback decrypts the
 * reply, parses it with Gson into Data and hands it to showPolicy, which appends one TextView per
 * element to the ll_rolls layout. A reply that fails to decrypt, parse or display goes to
 * MyApplication.validationCheck with the raw result instead.
 */
package com.velvaza.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvaza.app.MyApplication;
import com.velvaza.innodata.R;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.Credentials;
import com.velvaza.model.policypackage.ActivatedDevice;
import com.velvaza.model.policypackage.AddCountryModel;
import com.velvaza.model.policypackage.CountryPolicyImposed;
import com.velvaza.model.policypackage.Data;
import com.velvaza.model.policypackage.DevicesDecision;
import com.velvaza.model.policypackage.HeadingModel;
import com.velvaza.model.policypackage.MyObjectClass;
import com.velvaza.model.policypackage.WifiDevice;
import com.velvaza.utils.ServerRequest;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The current account's policy from its server, one line a row of Data.getAllListElements().
 */
public class ManagePolicyActivity extends AppCompatActivity {

    LinearLayout rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managepolicy);
        rows = findViewById(R.id.ll_rolls);
        Credentials credentials = MyApplication.getInstance().getCurrentCredentials(this);
        try {
            final ServerRequest request = new ServerRequest();
            request.send(this, credentials, "requestSession_getManagePolicies.action", ServerRequest.payload(this, credentials), true,
                    new iPcallBack() {
                        @Override
                        public void myIpCallBack(String result) {
                            try {
                                // Any exception from decryption, parsing or the casts in
                                // showPolicy lands in this catch, so a reply that is not the
                                // expected JSON is passed on unchanged to validationCheck.
                                showPolicy(new Gson().fromJson(request.decrypt(result), Data.class));
                            } catch (Exception e) {
                                MyApplication.getInstance().validationCheck(ManagePolicyActivity.this, result);
                            }
                        }
                    });
        } catch (Exception e) {
            // Only failures while building the payload or sending reach here, and they are just
            // printed; the screen stays empty.
            e.printStackTrace();
        }
    }

    private void showPolicy(Data data) {
        ArrayList<MyObjectClass> list = data.getAllListElements().getGenericObjList();
        for (MyObjectClass row : list) {
            TextView line = new TextView(this);
            Object item = row.getObject();
            // The type code picks the concrete class of getObject() and each case casts to it. A
            // row whose code and object disagree throws ClassCastException, which the callback's
            // catch sends to validationCheck, leaving the rows added so far on screen.
            switch (row.getDataType()) {
                case 0:
                    line.setText(((CountryPolicyImposed) item).getCountry());
                    break;
                case 1:
                    ActivatedDevice device = (ActivatedDevice) item;
                    line.setText(device.getDeviceId() + " " + device.getIp() + " (" + device.getIpType() + ", "
                            + device.getMobileType() + ") " + device.getActivationTime());
                    break;
                case 2:
                    line.setText(((WifiDevice) item).getSsid() + " " + ((WifiDevice) item).getBssid());
                    break;
                case 3:
                    DevicesDecision decision = (DevicesDecision) item;
                    line.setText(decision.getDeviceId() + ": " + decision.getDecision() + " " + decision.getDecisionTime());
                    break;
                case 4:
                    // A heading is the only row drawn in bold.
                    line.setText(((HeadingModel) item).getHeading());
                    line.setTypeface(Typeface.DEFAULT_BOLD);
                    break;
                default:
                    // Any other code, negative or above 4, is treated as an AddCountryModel.
                    line.setText(((AddCountryModel) item).getTitle());
            }
            rows.addView(line);
        }
    }
}
