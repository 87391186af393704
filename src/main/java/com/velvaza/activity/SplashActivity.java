/*
 * Entry screen that routes at once and closes. With any stored account it opens HomeActivity.
 * Otherwise it opens QR registration when MyConstants.isGeneric is set, or the credentials form
 * when it is not.
 */
package com.velvaza.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velvaza.app.MyApplication;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.innodata.R;
import com.velvaza.utils.MyConstants;

/**
 * The launcher: stored accounts open HomeActivity, none the registration screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (!DatabaseHandler.getInstance(this).getAllCred().isEmpty())
            MyApplication.getInstance().intentTransaction(this, HomeActivity.class, null);
        else
            MyApplication.getInstance().intentTransaction(this, MyConstants.isGeneric ? RegisterActivityUsingQR.class : ActivityForm.class, null);
        // finish keeps the splash screen off the back stack, so Back never returns to it.
        finish();
    }
}
