package com.velvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.velvaza.activity.HomeActivity;
import com.velvaza.activity.RegisterActivityUsingQR;
import com.velvaza.activity.SplashActivity;
import com.velvaza.app.MyApplication;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.innodata.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launcher, and the application's upgrade check and device id.
 */
public class StartTest extends AppTest {

    String startedBySplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherOpensRegistrationWithoutAccountsAndHomeWithOne() {
        assertEquals(RegisterActivityUsingQR.class.getName(), startedBySplash());
        storeServerAccount("alice");
        assertEquals(HomeActivity.class.getName(), startedBySplash());
    }

    @Test
    public void upgradeCheckAlertsAndRemovesStoredAccounts() {
        storeServerAccount("alice");
        storeServerAccount("bob");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).create().get();
        MyApplication.getInstance().checkUpgradeTest(activity);

        assertEquals("Alert!", text(ShadowDialog.getLatestDialog().findViewById(R.id.txt_head).getRootView(), R.id.txt_head));
        assertTrue(DatabaseHandler.getInstance(app).getAllCred().isEmpty());
    }

    @Test
    public void deviceIdIsMadeOnceAndKept() {
        String first = MyApplication.getInstance().getDeviceId(app);
        assertTrue(first.endsWith("_6d682e549c"));
        assertEquals(first, MyApplication.getInstance().getDeviceId(app));
    }
}
