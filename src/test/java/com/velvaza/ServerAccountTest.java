package com.velvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.ManagePolicyActivity;
import com.velvaza.activity.RegisterActivityUsingQR;
import com.velvaza.app.MyApplication;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.innodata.R;
import com.velvaza.model.Credentials;
import com.velvaza.utils.MyConstants;
import com.google.gson.JsonParser;

import org.apache.commons.codec.binary.Base32;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Server accounts: registration, re-provisioning state, deletion, the public key and error replies.
 */
public class ServerAccountTest extends StubServerTest {

    /** RFC 6238 with SHA-1 and 6 digits, written out here as the reference. */
    static String totp(String base32Seed, long seconds) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(new Base32().decode(base32Seed), "HmacSHA1"));
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(seconds / 30).array());
        int offset = hash[19] & 0xF;
        return String.format("%06d", (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7FFFFFFF) % 1_000_000);
    }

    View firstRow(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.recyclerview_otps);
        list.getAdapter().notifyDataSetChanged();
        return row(list, 0);
    }

    @Test
    public void qrCodeOfServerAccountListsItsCodeAndExpiry() throws Exception {
        String json = newAccount("alice", 20);
        HomeActivity home = registerByQr(json);
        await(() -> !MyApplication.getInstance().getSharedPrefString(MyConstants.PROM_RESPONSE, app).isEmpty());
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        app.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putLong("ntp_offset", System.currentTimeMillis() - 45_000).commit();
        View row = firstRow(home);
        assertEquals("alice", text(row, R.id.tv_name));
        assertEquals("corp - Mail", text(row, R.id.tv_appname));
        assertEquals(totp(JsonParser.parseString(json).getAsJsonObject().get("Seed").getAsString(), 45), text(row, R.id.tv_otp));
        assertTrue(text(row, R.id.tv_sec).matches("1[45] secs"));
        assertTrue(text(row, R.id.tv_exp_txt).matches("Expires on \\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d [AP]M"));
        assertEquals(app.getColor(R.color.white_color), ((TextView) row.findViewById(R.id.tv_exp_txt)).getCurrentTextColor());
    }

    @Test
    public void serverAccountBesideALocalOneIsListedWithItsName() throws Exception {
        scanQr(Robolectric.buildActivity(RegisterActivityUsingQR.class).setup().get(), LocalAccountTest.RFC_QR);
        HomeActivity home = registerByQr(newAccount("ivan", 20));
        assertEquals("ivan", text(row(home.findViewById(R.id.recyclerview_otps), 1), R.id.tv_name));
    }

    @Test
    public void fewDaysLeftAlertsAndShowsRedExpiry() throws Exception {
        HomeActivity home = registerByQr(newAccount("bob", 2));
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Only 2 days left for user bob with domain corp and application Mail", message.getText().toString());

        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView expiry = firstRow(home).findViewById(R.id.tv_exp_txt);
        assertEquals(app.getColor(R.color.red_color), expiry.getCurrentTextColor());
    }

    @Test
    public void entryWithoutStatusKeepsRowActionsAndFarExpiryIsHidden() {
        storeServerAccount("gina");
        storeServerAccount("hugo");
        MyApplication.getInstance().saveSharedPrefString(MyConstants.PROM_RESPONSE,
                "[{\"appId\":\"1\",\"domainName\":\"corp\",\"username\":\"gina\",\"noOfDays\":5},"
                        + "{\"appId\":\"1\",\"domainName\":\"corp\",\"username\":\"hugo\",\"reProvisioningStatus\":\"true\",\"noOfDays\":40}]", app);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerview_otps);
        row(list, 0).findViewById(R.id.iv_update).performClick();
        assertEquals(RegisterActivityUsingQR.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_exp_txt).getVisibility());
    }

    @Test
    public void seedTheServerDoesNotKnowShowsExpired() throws Exception {
        Credentials account = storeAccount("carol");
        account.setSeed("JBSWY3DPEHPK3PXP");
        DatabaseHandler.getInstance(app).updateCredentials(account);
        Robolectric.buildActivity(HomeActivity.class).setup();
        await(() -> !MyApplication.getInstance().getSharedPrefString(MyConstants.PROM_RESPONSE, app).isEmpty());

        View row = firstRow(Robolectric.buildActivity(HomeActivity.class).setup().get());
        assertEquals("Expired!", text(row, R.id.tv_exp_txt));
        assertEquals("------", text(row, R.id.tv_otp));
    }

    @Test
    public void deletingServerAccountRemovesItsDeviceOnTheServer() throws Exception {
        HomeActivity home = registerByQr(newAccount("dave", 30));
        await(() -> {
            try {
                return state().toString().contains("\"deviceId\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        firstRow(home).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_txt).performClick();
        await(() -> DatabaseHandler.getInstance(app).getAllCred().isEmpty());
        assertEquals(0, state().getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonArray("devices").size());
    }

    @Test
    public void publicKeyComesFromTheConfiguredServer() throws Exception {
        String expected = JsonParser.parseString(newAccount("erin", 30)).getAsJsonObject().get("publicKey").getAsString();
        MyConstants.SERVER_IP = "http://127.0.0.1:" + server.port();
        final String[] key = new String[1];
        MyApplication.getInstance().getPublicKey(app, name -> key[0] = name);
        await(() -> key[0] != null);
        assertEquals(expected, key[0]);
    }

    @Test
    public void errorReplyShowsTheValidationMessage() throws Exception {
        Credentials account = storeAccount("frank");
        account.setPublicKey(Base64.getEncoder().encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded()));
        DatabaseHandler.getInstance(app).updateCredentials(account);
        Robolectric.buildActivity(ManagePolicyActivity.class).setup();
        await(() -> app.getString(R.string.activation_not_completed).equals(toast()));
    }
}
