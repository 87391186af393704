/*
 * Exercises the QR registration screen and the home list against the local database. addRfcAccount
 * scans the RFC test secret and checks that registration moves on to the home screen. It then
 * builds that screen from the very intent registration started, so most tests begin with one
 * stored account. The clock is set through the saved offset after the home screen exists, which is
 * why the adapter must be told to rebind before rows are read.
 */
package com.velvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.RegisterActivityUsingQR;
import com.velvaza.activity.SplashActivity;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.innodata.R;
import com.velvaza.model.Credentials;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * Local accounts from otpauth:// QR codes: add, show, copy, update, delete.
 */
public class LocalAccountTest extends AppTest {

    /** RFC 6238's SHA-1 secret "12345678901234567890" in Base32: its code at T = 59 s is 94287082. */
    static final String RFC_SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
    static final String RFC_QR = "otpauth://totp/Example:alice@example.com?secret=" + RFC_SECRET + "&issuer=Example";

    /** Puts the app's clock at 45 s after the epoch through the saved clock offset. */
    void clockAt45Seconds() {
        app.getSharedPreferences("sp", Context.MODE_PRIVATE).edit()
                .putLong("ntp_offset", System.currentTimeMillis() - 45_000).commit();
    }

    HomeActivity addRfcAccount() throws Exception {
        RegisterActivityUsingQR register = Robolectric.buildActivity(RegisterActivityUsingQR.class).setup().get();
        scanQr(register, RFC_QR);
        Intent home = shadowOf(register).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    @Test
    public void qrCodeAddsAccountThatHomeListsWithItsCode() throws Exception {
        HomeActivity home = addRfcAccount();
        RecyclerView list = home.findViewById(R.id.recyclerview_otps);
        clockAt45Seconds();
        list.getAdapter().notifyDataSetChanged();
        View row = row(list, 0);
        assertEquals("alice@example.com", text(row, R.id.tv_name));
        assertEquals("Example", text(row, R.id.tv_appname));
        // At 45 s the 30-second time step is floor(45 / 30) = 1, the same step as at 59 s, so the
        // six-digit code is the last six digits of 94287082.
        assertEquals("287082", text(row, R.id.tv_otp));
        // 30 - 45 mod 30 = 15 seconds remain in the step; 14 is allowed because a second may pass
        // before the row is bound.
        assertTrue(text(row, R.id.tv_sec), text(row, R.id.tv_sec).matches("1[45] secs"));

        row.findViewById(R.id.img_copyClipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("287082", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void imageWithoutCodeOrSameCodeAgainIsRefused() throws Exception {
        RegisterActivityUsingQR register = Robolectric.buildActivity(RegisterActivityUsingQR.class).setup().get();
        // A null result stands for an image with no readable code.
        scanQr(register, null);
        assertEquals(app.getString(R.string.invalid_qrcode), toast());
        // The '*' is outside the Base32 alphabet, so the secret cannot be decoded and the scan is
        // refused like an empty one.
        scanQr(register, "otpauth://totp/Example:bob?secret=not*base32&issuer=Example");
        assertEquals(app.getString(R.string.invalid_qrcode), toast());

        addRfcAccount();
        register = Robolectric.buildActivity(RegisterActivityUsingQR.class).setup().get();
        scanQr(register, RFC_QR);
        assertEquals(app.getString(R.string.qrcode_alreadyexisted), toast());
        // The refused duplicate leaves exactly the one account added before it.
        assertEquals(1, DatabaseHandler.getInstance(app).getAllCred().size());
    }

    @Test
    public void updateIconReplacesTheAccountWithTheScannedOne() throws Exception {
        HomeActivity home = addRfcAccount();
        row(home.findViewById(R.id.recyclerview_otps), 0).findViewById(R.id.iv_update).performClick();
        Intent update = shadowOf(home).getNextStartedActivity();
        RegisterActivityUsingQR register = Robolectric.buildActivity(RegisterActivityUsingQR.class, update).setup().get();
        scanQr(register, "otpauth://totp/Work:carol?secret=JBFHX9CSUMMI2IFV&issuer=Work");

        ArrayList<Credentials> accounts = DatabaseHandler.getInstance(app).getAllCred();
        assertEquals(1, accounts.size());
        // The stored user name keeps the issuer prefix from the label.
        assertEquals("Work:carol", accounts.get(0).getUsrName());
        assertEquals("JBFHX9CSUMMI2IFV", accounts.get(0).getSeed());
    }

    @Test
    public void deletingTheLastAccountThroughTheDialogOpensSplash() throws Exception {
        HomeActivity home = addRfcAccount();
        RecyclerView list = home.findViewById(R.id.recyclerview_otps);
        row(list, 0).findViewById(R.id.iv_delete).performClick();
        // The delete icon only opens a confirmation dialog; its OK text is what removes the
        // account.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_txt).performClick();

        assertTrue(DatabaseHandler.getInstance(app).getAllCred().isEmpty());
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unusableSeedShowsDashesInsteadOfACode() {
        Credentials account = storeServerAccount("alice");
        account.setSeed("not base32!");
        DatabaseHandler.getInstance(app).updateCredentials(account);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Six dashes take the place of the six-digit code when the seed cannot be decoded.
        assertEquals("------", text(row(home.findViewById(R.id.recyclerview_otps), 0), R.id.tv_otp));
    }
}
