package com.alsarex.adminhands;

import static com.alsarex.adminhands.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.Vibrator;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alsarex.adminhands.ui.activities.HostsActivity;
import com.alsarex.adminhands.ui.activities.settings.AppearanceActivity;
import com.alsarex.adminhands.ui.activities.settings.CommonSettingsActivity;
import com.alsarex.adminhands.ui.activities.settings.ImportExportActivity;
import com.alsarex.adminhands.ui.activities.settings.NetworkSettingsActivity;
import com.alsarex.adminhands.ui.activities.settings.SecurityActivity;
import com.alsarex.adminhands.ui.activities.settings.SettingsActivity;

import app.billing.LocaleHelper;
import app.colorpicker.ColorPickerDialog;
import app.common.HostsRepository;
import app.ui.hosts.HostsFragment;
import app.util3.DialogHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.talrelix.ConsoleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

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
        // A second tap on the same row comes later, not as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Types into the open dialog's input and taps its OK button. */
    private static void answer(String text) {
        ((EditText) dialog().findViewById(R.id.text_edit)).setText(text);
        tap(dialog().findViewById(R.id.button_positive));
    }

    /** Moves the open seek bar dialog to the value and taps OK. */
    private static void seek(int min, int value) {
        ((SeekBar) dialog().findViewById(R.id.seekbar)).setProgress(value - min);
        tap(dialog().findViewById(R.id.button_positive));
    }

    private static String message() {
        android.widget.TextView text = dialog().findViewById(R.id.text);
        if (text == null) {
            text = dialog().findViewById(android.R.id.message);
        }
        return text.getText().toString();
    }

    /** Picks a row of the open file chooser: 0 is the folder shown, in folder mode. */
    private static void choose(int index) {
        ListView files = dialog().findViewById(R.id.list);
        shadowOf(files).performItemClick(index);
        idle();
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static String shown(Activity activity) {
        return screen(activity.getWindow().getDecorView());
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Goes back to the hosts screen, adds a local host with the host editor and opens it. */
    private static ConsoleActivity localConsole() throws Exception {
        Activity screen = back();
        while (!(screen instanceof HostsActivity)) {
            screen = back();
        }
        return AppRun.localConsole((HostsFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /** How long the device last vibrated, in milliseconds. */
    private static long vibratedFor() {
        return shadowOf((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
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

    @Test
    public void hiddenMenuOnStartKeepsTheHostsDrawerClosed() throws Exception {
        Activity general = openSection(0);
        tapRow(general.findViewById(R.id.list), 3);
        assertTrue(shown(general).contains("Yes"));

        HostsActivity hosts = org.robolectric.Robolectric.buildActivity(HostsActivity.class).setup().get();
        idle();
        androidx.drawerlayout.widget.DrawerLayout drawer = hosts.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.START));
    }

    @Test
    public void terminalAppearanceStoresFontColoursAndBuffer() throws Exception {
        Activity general = openSection(0);
        tapRow(general.findViewById(R.id.list), 1);
        Activity terminal = follow(general);
        RecyclerView list = terminal.findViewById(R.id.list);
        assertTrue(shown(terminal).contains("Current: 10"));

        tapRow(list, 1);
        seek(6, 20);
        assertEquals(20, DialogHelper.getIntPreference(context(), "consoleFontSize", 0));
        assertTrue(shown(terminal).contains("Current: 20"));

        tapRow(list, 4);
        seek(100, 5000);
        assertEquals(5000, DialogHelper.getIntPreference(context(), "consoleBufferSize", 0));

        tapRow(list, 0);
        tapRow(dialog().findViewById(R.id.list), 4);
        assertTrue(shown(terminal).contains("Current: #002B36"));
        assertTrue(shown(terminal).contains("Current: #839496"));

        tapRow(list, 2);
        ColorPickerDialog picker = (ColorPickerDialog) ((FragmentActivity) terminal).getSupportFragmentManager().findFragmentByTag("color_dialog");
        picker.colorPicker.setColor(0xFF336699);
        int picked = picker.colorPicker.getColor();
        tap(picker.positiveButton);
        assertEquals(picked, DialogHelper.getIntPreference(context(), "consoleBg", 0));
        assertTrue(shown(terminal).contains(String.format("Current: #%06X", picked & 0xFFFFFF)));

        tapRow(list, 3);
        picker = (ColorPickerDialog) ((FragmentActivity) terminal).getSupportFragmentManager().findFragmentByTag("color_dialog");
        tap(picker.negativeButton);
        assertEquals(0xFF839496, DialogHelper.getIntPreference(context(), "consoleFg", 0));
        tapRow(list, 4);
        seek(100, 100);

        // A console shows them, keeps the last 100 lines, and vibrates for a line sent.
        ConsoleActivity console = localConsole();
        TextView output = console.findViewById(R.id.console_output);
        assertEquals(picked, ((ColorDrawable) console.findViewById(R.id.console_scroll).getBackground()).getColor());
        assertEquals(0xFF839496, output.getCurrentTextColor());
        assertEquals(20f, output.getTextSize() / output.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        typeLine(console, "seq 1 300");
        assertEquals(30, vibratedFor());
        assertTrue(await(() -> output.getText().toString().contains("\n300")));
        assertEquals(100, output.getText().toString().split("\n", -1).length);
    }

    @Test
    public void languageIsStoredAndAsksForARestart() throws Exception {
        Activity general = openSection(0);
        tapRow(general.findViewById(R.id.list), 2);
        tapRow(dialog().findViewById(R.id.list), 2);
        assertEquals("de", LocaleHelper.getLanguage2());
        assertEquals("Restart the app to apply the change.", message());
    }

    @Test
    public void skipLoginAsksForTheCurrentPassword() throws Exception {
        Activity security = openSection(1);
        RecyclerView list = security.findViewById(R.id.list);
        tapRow(list, 1);
        answer("wrong");
        assertEquals("Incorrect password", message());
        assertFalse(DialogHelper.getBooleanPreference(context(), "skipLoginScreen"));

        tapRow(list, 1);
        answer("secret");
        assertTrue(DialogHelper.getBooleanPreference(context(), "skipLoginScreen"));
        Activity login = start();
        assertTrue(await(login::isFinishing));
        assertEquals(HostsActivity.class, follow(login).getClass());
    }

    @Test
    public void askPasswordInTheBackgroundLocksTheScreen() throws Exception {
        Activity security = openSection(1);
        tapRow(security.findViewById(R.id.list), 2);
        assertTrue(DialogHelper.getBooleanPreference(context(), "askPasswordBg"));
        leaveAndReturn();
        Dialog relogin = dialog();
        assertTrue(relogin.isShowing());
        assertNotNull(relogin.findViewById(R.id.password_edit));
    }

    @Test
    public void fingerprintUnlockNeedsThePremiumFeatures() throws Exception {
        FingerprintManager fingerprints = context().getSystemService(FingerprintManager.class);
        ShadowFingerprintManager shadow = Shadow.extract(fingerprints);
        shadow.setIsHardwareDetected(true);
        shadow.setDefaultFingerprints(1);
        Activity security = openSection(1);
        assertTrue(shown(security).contains("Unlock with fingerprint"));
        tapRow(security.findViewById(R.id.list), 3);
        assertEquals("Fingerprint auth is available with the premium features", ShadowToast.getTextOfLatestToast());
        assertFalse(DialogHelper.getBooleanPreference(context(), "useFingerprintAuth"));
    }

    @Test
    public void changedMasterPasswordOpensTheSavedHosts() throws Exception {
        Activity security = openSection(1);
        tapRow(security.findViewById(R.id.list), 0);
        answer("better");
        assertTrue(await(() -> "The master password has been changed".equals(ShadowToast.getTextOfLatestToast())));
        AppRun.endProcess();

        Activity login = start();
        type(login, R.id.password_edit, "better");
        tap(login.findViewById(R.id.button_ok));
        assertTrue(await(login::isFinishing));
        assertEquals(HostsActivity.class, follow(login).getClass());
        assertEquals("Example", HostsRepository.cachedModel.groups.get(0).hosts.get(0).hostName);
    }

    @Test
    public void hostsAreExportedAndImportedAsXml() throws Exception {
        grantStorage();
        Activity backup = openSection(2);
        // The saved address is what the file's password encrypts.
        HostsRepository.cachedModel.groups.get(0).hosts.get(0).address = "server.example";
        boolean[] saved = new boolean[1];
        HostsRepository.INSTANCE.saveHosts(context(), HostsRepository.cachedModel, new HostsRepository.HostsListener() {
            @Override
            public void onSuccess(app.model2.GroupList model) {
                saved[0] = true;
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        assertTrue(await(() -> saved[0]));
        RecyclerView list = backup.findViewById(R.id.list);
        tapRow(list, 1);
        choose(0);
        assertEquals("Saved", message());
        File folder = android.os.Environment.getExternalStorageDirectory();
        String[] exported = folder.list((dir, name) -> name.startsWith("hosts_") && name.endsWith(".xml"));
        assertEquals(1, exported.length);

        tapRow(list, 0);
        ListView files = dialog().findViewById(R.id.list);
        int index = 0;
        while (!((File) files.getItemAtPosition(index)).getName().equals(exported[0])) index++;
        choose(index);
        answer("wrong");
        // The file has no MAC: one wrong key in 256 ends in valid padding and reads as a bad file.
        assertTrue(await(() -> "Incorrect password".equals(message()) || "The hosts file can't be read".equals(message())));
        assertEquals(1, HostsRepository.cachedModel.groups.size());

        tapRow(list, 0);
        choose(index);
        answer("secret");
        assertTrue(await(() -> "The hosts have been imported".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, HostsRepository.cachedModel.groups.size());
        assertEquals("server.example", HostsRepository.cachedModel.groups.get(1).hosts.get(0).address);
    }

    @Test
    public void allHostsAreExportedAsTextHtmlAndCsv() throws Exception {
        grantStorage();
        Activity backup = openSection(2);
        String[] endings = {".txt", ".html", ".csv"};
        for (int format = 0; format < 3; format++) {
            tapRow(backup.findViewById(R.id.list), 2);
            tapRow(dialog().findViewById(R.id.list), format);
            choose(0);
            assertEquals("Saved", message());
            String ending = endings[format];
            File[] files = android.os.Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("data_") && name.endsWith(ending));
            assertEquals(1, files.length);
            String data = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(data, data.contains("Example"));
        }
    }

    @Test
    public void ftpRemembersPathsAndWriteMethod() throws Exception {
        Activity ftp = openSection(3);
        RecyclerView list = ftp.findViewById(R.id.list);
        tapRow(list, 0);
        assertTrue(DialogHelper.getBooleanPreference(context(), "rememberFtpPath"));
        DialogHelper.putStringPreference(context(), "saved_paths", "{\"1\":\"/srv\"}");
        tapRow(list, 0);
        assertFalse(DialogHelper.getBooleanPreference(context(), "rememberFtpPath"));
        assertNull(DialogHelper.getStringPreference(context(), "saved_paths"));

        tapRow(list, 1);
        tapRow(dialog().findViewById(R.id.list), 1);
        assertEquals(1, DialogHelper.getIntPreference(context(), "writeMethodIndex", 0));
        assertTrue(shown(ftp).contains("Alternative"));
    }

    @Test
    public void threadsAndKeyboardVibrationAreStored() throws Exception {
        Activity common = openSection(4);
        RecyclerView list = common.findViewById(R.id.list);
        assertTrue(shown(common).contains("Selected: 10"));
        tapRow(list, 0);
        seek(1, 32);
        assertEquals(32, DialogHelper.getIntPreference(context(), "threads", 0));
        assertTrue(shown(common).contains("Selected: 32"));

        tapRow(list, 1);
        assertFalse(DialogHelper.getBooleanPreferenceOrDefault(context(), "keyboardVibration", true));

        typeLine(localConsole(), "echo quiet");
        assertEquals(0, vibratedFor());
    }
}
