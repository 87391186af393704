package com.velvaza.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velvaza.app.MyApplication;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.googleauthenticator.AccountDb;
import com.velvaza.innodata.R;
import com.velvaza.model.Credentials;
import com.velvaza.utils.MyConstants;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Adds an account, or with isUpdate replaces the current one, from a QR code image: an
 * otpauth://totp/ code is a local account, a JSON code a server account.
 */
public class RegisterActivityUsingQR extends AppCompatActivity {

    /**
     * Request code that links onActivityResult to the gallery pick started below.
     */
    static final int PICK_IMAGE = 1;

    boolean isUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // isUpdate comes from a boolean in the "bundle" extra; with no bundle the screen only
        // adds.
        isUpdate = bundle != null && bundle.getBoolean(MyConstants.isUpdate);
        findViewById(R.id.tv_btn_uploadfromgallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        // The content URI is copied to a file because readQRImage takes a path; each pick
        // overwrites the same cache file.
        File file = new File(getCacheDir(), "qrcode.png");
        try (InputStream in = getContentResolver().openInputStream(data.getData()); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1; try-with-resources closes both streams
            // even when the copy fails.
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
        } catch (Exception e) {
            MyApplication.getInstance().showToast(this, getString(R.string.invalid_qrcode));
            return;
        }
        register(MyApplication.getInstance().readQRImage(this, file.getPath()));
    }

    void register(String contents) {
        Credentials credentials = parse(contents);
        if (credentials == null) {
            MyApplication.getInstance().showToast(this, getString(R.string.invalid_qrcode));
            return;
        }
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(this);
        Credentials current = isUpdate ? MyApplication.getInstance().getCurrentCredentials(this) : null;
        for (Credentials stored : databaseHandler.getAllCred()) {
            // In update mode the current account is skipped, so re-scanning its own code is not a
            // duplicate. Example: updating autoid 3 with a code matching row 3 goes ahead, while
            // one matching row 5 is refused. Seeds compare exactly and user names ignoring case.
            if ((current == null || !stored.getAutoid().equals(current.getAutoid()))
                    && credentials.getSeed().equals(stored.getSeed()) && credentials.getUsrName().equalsIgnoreCase(stored.getUsrName())) {
                MyApplication.getInstance().showToast(this, getString(R.string.qrcode_alreadyexisted));
                return;
            }
        }
        // Only a current account that has an autoid is overwritten; the new data takes that id so
        // updateCredentials targets the same row.
        if (current != null && current.getAutoid() != null) {
            credentials.setAutoid(current.getAutoid());
            databaseHandler.updateCredentials(credentials);
        } else {
            databaseHandler.addCredentials(credentials);
        }
        MyApplication.getInstance().setCurrentCredentials(this, null);
        MyApplication.getInstance().intentTransaction(this, HomeActivity.class, null);
        finish();
    }

    /**
     * The account a QR code carries, or null when it carries none.
     */
    private static Credentials parse(String contents) {
        if (contents == null)
            return null;
        try {
            Credentials credentials;
            if (contents.startsWith("otpauth://totp/")) {
                Uri uri = Uri.parse(contents);
                String label = uri.getPath().substring(1);
                String issuer = uri.getQueryParameter("issuer");
                if (issuer == null || issuer.isEmpty())
                    issuer = label.contains(":") ? label.substring(0, label.indexOf(':')) : label;
                credentials = new Credentials();
                credentials.setUsrName(label);
                credentials.setDomainName(issuer);
                // The issuer serves as both domain name and license key, and local accounts get
                // secureFlag 0.
                credentials.setLicenseKey(issuer);
                credentials.setSeed(uri.getQueryParameter("secret"));
                credentials.setSecureFlag(0);
            } else {
                credentials = new Gson().fromJson(contents, Credentials.class);
            }
            // User name and seed are both required because register compares them against every
            // stored account.
            if (credentials == null || credentials.getUsrName() == null || credentials.getSeed() == null)
                return null;
            // The result is discarded; a seed that this call throws on ends in the catch below, so
            // the code is rejected as null.
            AccountDb.getSigningOracle(credentials.getSeed());
            return credentials;
        } catch (Exception e) {
            return null;
        }
    }
}
