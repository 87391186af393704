package com.velvaza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.RegisterActivityUsingQR;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.model.Credentials;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import appserver.AppServerStub;

/**
 * Tests against the app server stand-in of stubs/, started on a free port for each test.
 */
public abstract class StubServerTest extends AppTest {

    protected AppServerStub server;

    @Before
    public void startServer() throws Exception {
        server = new AppServerStub(0);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Calls the stand-in's own controls, as its administrator would. */
    protected String call(String method, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        connection.setRequestMethod(method);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    protected JsonObject state() throws Exception {
        return JsonParser.parseString(call("GET", "/stub/state")).getAsJsonObject();
    }

    /** The server's new account as its registration QR code carries it. */
    protected String newAccount(String user, int days) throws Exception {
        return call("POST", "/stub/account?user=" + user + "&domain=corp&application=Mail&days=" + days);
    }

    /** Stores the server's new account directly, as registration leaves it. */
    protected Credentials storeAccount(String user) throws Exception {
        Credentials account = new Gson().fromJson(newAccount(user, 30), Credentials.class);
        DatabaseHandler.getInstance(app).addCredentials(account);
        return account;
    }

    /** Scans the QR code of a new server account and opens Home as registration does. */
    protected HomeActivity registerByQr(String accountJson) throws Exception {
        RegisterActivityUsingQR register = Robolectric.buildActivity(RegisterActivityUsingQR.class).setup().get();
        scanQr(register, accountJson);
        Intent home = shadowOf(register).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    protected String firstDeviceIp() throws Exception {
        JsonObject device = state().getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonArray("devices").get(0).getAsJsonObject();
        return device.has("ip") ? device.get("ip").getAsString() : null;
    }
}
