/*
 * Displays the title and message fields of a JSON string from the "Notification_Details" extra.
 * optString leaves a missing field blank, and a missing or unparsable extra leaves both views as
 * the layout drew them.
 */
package com.velvaza.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvaza.innodata.R;

import org.json.JSONObject;

/**
 * Shows the "title" and "message" of a showmsg push.
 */
public class ShowMessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showmessage);
        try {
            JSONObject message = new JSONObject(getIntent().getStringExtra("Notification_Details"));
            ((TextView) findViewById(R.id.tv_showmessage_title)).setText(message.optString("title"));
            ((TextView) findViewById(R.id.tv_showmessage)).setText(message.optString("message"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
