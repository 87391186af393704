/*
 * Checks MyApplication.syncAccount in its two states. Without the accounts permission it only asks
 * for it. Once the permission is granted, it lists the device's accounts of type MAIL in a
 * multi-choice dialog. Checking an entry and pressing the positive button turns off automatic sync
 * of PROVIDER for that account alone, while unchecked accounts keep theirs.
 */
package com.velvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.velvaza.activity.RegisterActivityUsingQR;
import com.velvaza.app.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Mail sync: the user picks the IMAP mail accounts whose automatic sync is turned off.
 */
public class MailSyncTest extends AppTest {

    /**
     * Account type that syncAccount is expected to list; PROVIDER is the sync authority whose
     * automatic sync it switches.
     */
    static final String MAIL = "com.google.android.gm.legacyimap";
    static final String PROVIDER = "com.google.android.gm.email.provider";

    @Test
    public void asksForAccountsPermissionThenTurnsOffSyncOfCheckedMailAccount() {
        Activity activity = Robolectric.buildActivity(RegisterActivityUsingQR.class).setup().get();
        MyApplication.getInstance().syncAccount(activity);
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // No dialog yet: on the first call the permission request takes its place.
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        Account first = new Account("first@corp", MAIL), second = new Account("second@corp", MAIL);
        for (Account account : new Account[]{first, second}) {
            shadowOf(AccountManager.get(app)).addAccount(account);
            ContentResolver.setSyncAutomatically(account, PROVIDER, true);
        }
        MyApplication.getInstance().syncAccount(activity);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals("first@corp", list.getAdapter().getItem(0));
        assertEquals("second@corp", list.getAdapter().getItem(1));
        // Clicking position 1 checks the second account only; the first stays unchecked.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted to the main thread, so the sync settings below are read
        // after the change.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ContentResolver.getSyncAutomatically(first, PROVIDER));
        assertFalse(ContentResolver.getSyncAutomatically(second, PROVIDER));
    }
}
