/*
 * Shows a request from the "Notification_Details" extra with RequestActivity.showRequest, passing
 * this layout's six view ids in the same order. Both buttons call update, which has IPlogic look
 * up the phone's IP. update then hands the result and the launchMail flag to
 * MyApplication.updateipCallBackLogic. The two buttons differ only in that flag.
 */
package com.velvaza.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velvaza.app.MyApplication;
import com.velvaza.innodata.R;
import com.velvaza.interfaces.iPcallBack;
import com.velvaza.model.NotificationModel;
import com.velvaza.utils.IPlogic;
import com.google.gson.Gson;

/**
 * A denied request: reports the phone's IP again, and with "Update and launch mail" opens the mail
 * app as well.
 */
public class UpdateMail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_mail);
        NotificationModel request = new Gson().fromJson(getIntent().getStringExtra("Notification_Details"), NotificationModel.class);
        RequestActivity.showRequest(this, request, R.id.updatemail_user, R.id.updatemail_appname, R.id.updatemail_organisation,
                R.id.updatemail_ip, R.id.updatemail_location, R.id.updatemail_time);
        findViewById(R.id.updatemail_updatebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update(false);
            }
        });
        findViewById(R.id.updatemail_updatelaunchbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update(true);
            }
        });
    }

    /**
     * launchMail is final so the anonymous callback can still read it when the IP lookup
     * completes.
     */
    void update(final boolean launchMail) {
        new IPlogic(this).ipMethod(new iPcallBack() {
            @Override
            public void myIpCallBack(String result) {
                MyApplication.getInstance().updateipCallBackLogic(UpdateMail.this, result, launchMail);
            }
        });
    }
}
