/*
 * Lets the user edit the current account's name, license key, server, app ID and password, then
 * stores them. onCreate copies the current Credentials from MyApplication into five text fields.
 * The proceed button writes the fields back into that same object. It then updates the stored row
 * when the object already has an autoid, or inserts a new one otherwise. Finally it clears the
 * current-account selection and opens HomeActivity.
 */
package com.velvaza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.velvaza.app.MyApplication;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.innodata.R;
import com.velvaza.model.Credentials;

/**
 * The non-generic build's form: shows the current credentials and saves them.
 */
public class ActivityForm extends AppCompatActivity {

    EditText etName, etLicenseKey, etServer, etAppId, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        etName = findViewById(R.id.et_name);
        etLicenseKey = findViewById(R.id.et_activation_key);
        etServer = findViewById(R.id.et_server_url);
        etAppId = findViewById(R.id.et_app_id);
        etPassword = findViewById(R.id.et_passwd);
        // The click handler captures this same object, so edits go into it and not into a fresh
        // copy; its autoid then decides between update and insert.
        final Credentials credentials = MyApplication.getInstance().getCurrentCredentials(this);
        etName.setText(credentials.getUsrName());
        etLicenseKey.setText(credentials.getLicenseKey());
        etServer.setText(credentials.getAppIp());
        etAppId.setText(credentials.getAppId());
        etPassword.setText(credentials.getPassWd());
        findViewById(R.id.btn_proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                credentials.setUsrName(etName.getText().toString().trim());
                credentials.setLicenseKey(etLicenseKey.getText().toString().trim());
                credentials.setAppIp(etServer.getText().toString().trim());
                credentials.setAppId(etAppId.getText().toString().trim());
                // The password is the one field not trimmed, so spaces at either end of it are
                // kept as typed.
                credentials.setPassWd(etPassword.getText().toString());
                if (credentials.getAutoid() != null)
                    DatabaseHandler.getInstance(ActivityForm.this).updateCredentials(credentials);
                else
                    DatabaseHandler.getInstance(ActivityForm.this).addCredentials(credentials);
                // The current-account selection is reset to null before HomeActivity opens, and
                // finish() takes this form off the back stack.
                MyApplication.getInstance().setCurrentCredentials(ActivityForm.this, null);
                MyApplication.getInstance().intentTransaction(ActivityForm.this, HomeActivity.class, null);
                finish();
            }
        });
    }
}
