/*
 * Base for Robolectric tests of the app. setUpApp runs before each test, and the helpers store
 * accounts directly, pump the main looper while background calls finish, and drive the
 * registration screen's image picker with generated QR codes. Tests subclass it, call the helpers
 * from the test thread, and read results back through toast, row and text.
 */
package com.velvaza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.app.MyApplication;
import com.velvaza.database.DatabaseHandler;
import com.velvaza.innodata.R;
import com.velvaza.model.Credentials;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the app's tests share: the application, a fresh current account, waiting for the app's
 * background calls, and scanning a QR code image on the registration screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;

    @Before
    public void setUpApp() {
        // The Application that Robolectric creates for the current test.
        app = RuntimeEnvironment.getApplication();
        // Clears the current account so none carries over from an earlier test.
        MyApplication.getInstance().setCurrentCredentials(app, null);
        // Fixes ANDROID_ID, so anything derived from it is the same in every test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    /** Stores an account as a server registration would, without the server. */
    protected Credentials storeServerAccount(String user) {
        Credentials account = new Credentials();
        account.setUsrName(user);
        // getUserDomainName returns this value when asked for the license key set below.
        account.setUserxml(user + "#corp");
        account.setDomainName("corp");
        account.setApplication("Mail");
        account.setAppId("1");
        // Unique per user, so lookups by license key find exactly this account.
        account.setLicenseKey("key-" + user);
        account.setSeed("JBSWY3DPEHPK3PXP");
        // Gives createOTP a 30-second time step for this account.
        account.setCounter(30);
        account.setAppIp("127.0.0.1");
        account.setAppPort("9");
        // Flag 0 makes ServerRequest use plain http to the app IP and port above.
        account.setSecureFlag(0);
        DatabaseHandler.getInstance(app).addCredentials(account);
        return account;
    }

    /** Runs the main looper until the condition holds (the app's server calls run on threads). */
    protected static void await(BooleanSupplier condition) {
        // A 15 s deadline on nanoTime, which clock changes don't move.
        long end = System.nanoTime() + 15_000_000_000L;
        while (true) {
            // Runs the tasks queued on the main looper, such as the onPostExecute calls
            // GenericAsync posts when its thread ends. Without this the callbacks would never run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            // The condition is always checked at least once after idling before the deadline can
            // fail the test.
            assertTrue("timed out", System.nanoTime() < end);
            try {
                // The pause gives the background threads time to finish before the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Picks an image holding the QR code of text through the screen's upload button. */
    protected void scanQr(Activity register, String text) throws Exception {
        File image = new File(app.getCacheDir(), "picked.png");
        // zxing misses a few in a hundred of its own clean codes, so the first error-correction
        // level whose code the app reads back is the one picked.
        for (ErrorCorrectionLevel level : ErrorCorrectionLevel.values()) {
            try (FileOutputStream out = new FileOutputStream(image)) {
                qrBitmap(text, level).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The image is read back through the app's own QR reader. If no level reads back, the
            // image from the last level is still the one picked.
            if (text == null || text.equals(MyApplication.getInstance().readQRImage(app, image.getPath())))
                break;
        }
        pickImage(register, Uri.fromFile(image));
    }

    protected static void pickImage(Activity register, Uri image) {
        register.findViewById(R.id.tv_btn_uploadfromgallery).performClick();
        // Returns null unless the click started an activity for result, which fails the test here.
        Intent pick = shadowOf(register).getNextStartedActivityForResult().intent;
        // Answers with RESULT_OK and the image Uri as data, as a gallery picker would.
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
    }

    protected static Bitmap qrBitmap(String text, ErrorCorrectionLevel level) throws Exception {
        // A blank 200×200 image with no code in it, for tests of an unreadable pick.
        if (text == null)
            return Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The hint sets the error-correction level, and the code is scaled to fill 400×400.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400, Map.of(EncodeHintType.ERROR_CORRECTION, level));
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++)
            for (int y = 0; y < 400; y++)
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        return bitmap;
    }

    protected static String toast() {
        // Text of the most recent toast, or null when none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The item view at position, after laying the list out. */
    protected static View row(RecyclerView list, int position) {
        // Measuring and laying out at exactly 1080×4000 makes the RecyclerView bind and place its
        // rows, since no view holders exist before a layout. A position that doesn't fit in 4000
        // px has no holder, and .itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View parent, int id) {
        // The view with that id must be a TextView; its current text is returned.
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }
}
