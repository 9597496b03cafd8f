package com.alsarex.adminhands;

import static com.alsarex.adminhands.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alsarex.adminhands.ui.activities.HostsActivity;
import com.alsarex.adminhands.ui.activities.LoginActivity;

import app.util3.DialogHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @After
    public void endProcess() {
        AppRun.endProcess();
    }

    /** The first start: the typed password becomes the master password. */
    private Activity firstStart(String password, boolean dontAsk) throws Exception {
        Activity login = start();
        type(login, R.id.password_edit, password);
        ((CheckBox) login.findViewById(R.id.checkBoxDontAsk)).setChecked(dontAsk);
        tap(login.findViewById(R.id.button_ok));
        assertTrue(await(login::isFinishing));
        return follow(login);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : "";
    }

    @Test
    public void firstStartStoresThePasswordAndOpensTheHosts() throws Exception {
        Activity login = start();
        assertTrue(screen(login.getWindow().getDecorView()).contains("Choose a master password"));
        type(login, R.id.password_edit, "secret");
        tap(login.findViewById(R.id.button_ok));
        assertTrue(await(login::isFinishing));
        assertTrue(new File(context().getFilesDir(), "hosts.xml").length() > 0);
        assertNotEquals("secret", DialogHelper.getStringPreference(context(), "password"));
        assertEquals(HostsActivity.class, follow(login).getClass());
    }

    @Test
    public void laterStartChecksThePassword() throws Exception {
        firstStart("secret", false);
        Activity login = start();
        assertTrue(screen(login.getWindow().getDecorView()).contains("Enter the master password"));

        tap(login.findViewById(R.id.button_ok));
        assertEquals("The password must not be empty", dialogText());

        type(login, R.id.password_edit, "wrong");
        tap(login.findViewById(R.id.button_ok));
        assertEquals("Incorrect password", dialogText());
        assertFalse(login.isFinishing());
        assertEquals("", ((TextView) login.findViewById(R.id.password_edit)).getText().toString());

        type(login, R.id.password_edit, "secret");
        tap(login.findViewById(R.id.button_ok));
        assertTrue(await(login::isFinishing));
        assertEquals(HostsActivity.class, follow(login).getClass());
        assertEquals("Example", app.common.HostsRepository.cachedModel.groups.get(0).hosts.get(0).hostName);
    }

    @Test
    public void dontAskAgainSkipsTheLogin() throws Exception {
        firstStart("secret", true);
        Activity login = start();
        assertTrue(await(login::isFinishing));
        assertEquals(HostsActivity.class, follow(login).getClass());
    }

    @Test
    public void protectedScreenAsksAgainAfterTheBackground() throws Exception {
        DialogHelper.putBooleanPreference(context(), "askPasswordBg", true);
        firstStart("secret", false);
        leaveAndReturn();
        Dialog relogin = ShadowDialog.getLatestDialog();
        assertTrue(relogin.isShowing());

        ((TextView) relogin.findViewById(R.id.password_edit)).setText("wrong");
        tap(relogin.findViewById(R.id.button_ok));
        assertTrue(relogin.isShowing());
        ((TextView) relogin.findViewById(R.id.password_edit)).setText("secret");
        tap(relogin.findViewById(R.id.button_ok));
        assertFalse(relogin.isShowing());
    }

    @Test
    public void resetExportsTheHostsAndStartsAfresh() throws Exception {
        firstStart("secret", false);
        Activity login = start();
        tap(login.findViewById(R.id.button_reset));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_positive));

        ListView folders = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        shadowOf(folders).performItemClick(0);
        idle();

        File folder = (File) folders.getItemAtPosition(0);
        String[] exported = folder.list((dir, name) -> name.startsWith("hosts_") && name.endsWith(".xml"));
        assertEquals(1, exported.length);
        assertFalse(new File(context().getFilesDir(), "hosts.xml").exists());
        assertNull(DialogHelper.getStringPreference(context(), "password"));
        Activity again = follow(login);
        assertEquals(LoginActivity.class, again.getClass());
        assertTrue(screen(again.getWindow().getDecorView()).contains("Choose a master password"));
    }

    @Test
    public void fingerprintLoginNeedsThePremiumPurchase() throws Exception {
        DialogHelper.putBooleanPreference(context(), "useFingerprintAuth", true);
        idle();
        assertFalse(DialogHelper.getBooleanPreference(context(), "useFingerprintAuth"));
    }
}
