package com.alsarex.adminhands;

import static com.alsarex.adminhands.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alsarex.adminhands.ui.activities.HostsActivity;
import com.alsarex.adminhands.ui.activities.settings.AppearanceActivity;
import com.alsarex.adminhands.ui.activities.settings.CommonSettingsActivity;
import com.alsarex.adminhands.ui.activities.settings.ImportExportActivity;
import com.alsarex.adminhands.ui.activities.settings.NetworkSettingsActivity;
import com.alsarex.adminhands.ui.activities.settings.SecurityActivity;
import com.alsarex.adminhands.ui.activities.settings.SettingsActivity;

import app.util3.DialogHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @After
    public void endProcess() {
        AppRun.endProcess();
    }

    /** Logs in with a new master password and opens the settings as the hosts menu does. */
    private static Activity openSettings() throws Exception {
        Activity login = start();
        type(login, R.id.password_edit, "secret");
        tap(login.findViewById(R.id.button_ok));
        assertTrue(await(login::isFinishing));
        Activity hosts = follow(login);
        assertEquals(HostsActivity.class, hosts.getClass());
        hosts.startActivity(new Intent(hosts, SettingsActivity.class).putExtra("title", "Settings"));
        return follow(hosts);
    }

    /** Opens the settings section in the given row of the settings menu. */
    private static Activity openSection(int row) throws Exception {
        Activity settings = openSettings();
        tapRow(settings.findViewById(R.id.list), row);
        return follow(settings);
    }

    /** Taps a row of a list as a finger would: down and up on it. */
    private static void tapRow(RecyclerView list, int position) {
        idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static String shown(Activity activity) {
        return screen(activity.getWindow().getDecorView());
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsMenuOpensEachSection() throws Exception {
        Activity settings = openSettings();
        String text = shown(settings);
        assertTrue(text, text.contains("Settings"));
        for (String title : new String[]{"Appearance", "Security", "Import and export", "Network", "Common"}) {
            assertTrue(text, text.contains(title));
        }
        Class<?>[] sections = {AppearanceActivity.class, SecurityActivity.class, ImportExportActivity.class,
                NetworkSettingsActivity.class, CommonSettingsActivity.class};
        for (int i = 0; i < sections.length; i++) {
            tapRow(settings.findViewById(R.id.list), i);
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(sections[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void themeSwitchesBetweenLightAndDarkAndRestartsAtTheHosts() throws Exception {
        Activity general = openSection(0);
        assertTrue(shown(general).contains("Application theme"));
        tapRow(general.findViewById(R.id.list), 0);
        Activity theme = follow(general);
        assertTrue(shown(theme).contains("Light"));

        tapRow(theme.findViewById(R.id.list), 0);
        assertEquals("AppThemeLight", DialogHelper.getStringPreference(context(), "AppTheme"));
        Intent restart = shadowOf(theme).getNextStartedActivity();
        assertEquals(HostsActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        tapRow(theme.findViewById(R.id.list), 1);
        assertEquals("AppTheme", DialogHelper.getStringPreference(context(), "AppTheme"));
        assertNotNull(shadowOf(theme).getNextStartedActivity());
    }
}
