package com.alsarex.adminhands;

import static com.alsarex.adminhands.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsarex.adminhands.ui.activities.InformationActivity;
import com.alsarex.adminhands.ui.activities.LogsActivity;
import com.alsarex.adminhands.ui.activities.PasswordGeneratorActivity;

import me.syvavik.common.widgets.HeaderBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {
    @After
    public void endProcess() {
        AppRun.endProcess();
    }

    /** Logs in and opens a screen from the hosts screen with the intent its opener sends. */
    private Activity open(Intent intent) throws Exception {
        Activity hosts = login("secret");
        hosts.startActivity(intent.setPackage(null).setClassName(hosts, intent.getComponent().getClassName()));
        return follow(hosts);
    }

    private static String clipboard() {
        ClipboardManager clip = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        return clip.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void passwordGeneratorMakesCopiesAndKeepsItsChoices() throws Exception {
        Activity gen = open(new Intent(context(), PasswordGeneratorActivity.class));
        EditText password = gen.findViewById(R.id.password);
        assertEquals(12, password.length());
        ((SeekBar) gen.findViewById(R.id.seekbar)).setProgress(14);
        assertEquals(20, password.length());
        assertEquals("Length: 20", ((TextView) gen.findViewById(R.id.seekbar_title)).getText().toString());

        tap(gen.findViewById(R.id.checkBoxAlphaNumericGenerate));
        for (int i = 0; i < 20; i++) {
            String before = password.getText().toString();
            assertTrue(before, before.matches("[A-Za-z0-9]{20}"));
            tap(gen.findViewById(R.id.buttonGeneratePassword));
            assertNotEquals(before, password.getText().toString());
        }
        tap(gen.findViewById(R.id.copy));
        assertEquals(password.getText().toString(), clipboard());

        gen.finish();
        Activity again = open(new Intent(context(), PasswordGeneratorActivity.class));
        assertEquals(20, ((EditText) again.findViewById(R.id.password)).length());
        assertTrue(((CheckBox) again.findViewById(R.id.checkBoxAlphaNumericGenerate)).isChecked());
    }

    private Activity openLogs() throws Exception {
        Activity logs = open(new Intent(context(), LogsActivity.class).putExtra("text", "connected\nlisting /var\n"));
        assertEquals("connected\nlisting /var\n", ((EditText) logs.findViewById(R.id.log)).getText().toString());
        return logs;
    }

    private static void openLogsMenu(Activity logs) {
        tap(((HeaderBar) logs.findViewById(R.id.header)).actionButton);
    }

    @Test
    public void logsCopy() throws Exception {
        Activity logs = openLogs();
        openLogsMenu(logs);
        tapMenuRow(1);
        assertEquals("connected\nlisting /var\n", clipboard());
    }

    @Test
    public void logsSaveWritesAFile() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "saved.folder");
        dir.mkdirs();
        Activity logs = openLogs();
        openLogsMenu(logs);
        tapMenuRow(0);
        // No document app here: the folder chooser opens; go into the folder and take it.
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (((File) files.getAdapter().getItem(i)).getName().equals("saved.folder")) {
                files.performItemClick(null, i, i);
                break;
            }
        }
        idle();
        files.performItemClick(null, 0, 0);
        idle();
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("logs_"));
        assertEquals("connected\nlisting /var\n", new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void logsClearReturnsTheResultTheCallerClearsOn() throws Exception {
        Activity logs = openLogs();
        openLogsMenu(logs);
        tapMenuRow(2);
        assertTrue(logs.isFinishing());
        assertEquals(0, shadowOf(logs).getResultIntent().getIntExtra("result_pos", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(logs).getResultCode());
    }

    @Test
    public void aboutShowsVersionSharesAndRates() throws Exception {
        Activity about = open(new Intent(context(), InformationActivity.class));
        assertEquals("Version 3.2.4", ((TextView) about.findViewById(R.id.textVersionName)).getText().toString());
        tap(about.findViewById(R.id.buttonShare));
        Intent share = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.alsarex.adminhands"));
        tap(about.findViewById(R.id.buttonRate));
        Intent rate = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.alsarex.adminhands", rate.getDataString());
    }

    private Activity hostsAfterLaunches(int launches) throws Exception {
        context().getSharedPreferences(context().getPackageName(), Context.MODE_PRIVATE).edit().putInt("numOfAccess", launches).commit();
        return login("secret");
    }

    private static void answerRating(int stars, int button) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.RatingBar) findRatingBar(dialog.getWindow().getDecorView())).setRating(stars);
        dialog.getButton(button).performClick();
        idle();
    }

    private static View findRatingBar(View view) {
        if (view instanceof android.widget.RatingBar) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findRatingBar(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void ratingPromptAnswers() throws Exception {
        // The first launch does not ask.
        Activity hosts = hostsAfterLaunches(0);
        assertFalse(com.alsarex.adminhands.helpers.RatingHelper.show((androidx.fragment.app.FragmentActivity) hosts));
        // The second does; "Later" starts the count again.
        context().getSharedPreferences(context().getPackageName(), Context.MODE_PRIVATE).edit().putInt("numOfAccess", 2).commit();
        assertTrue(com.alsarex.adminhands.helpers.RatingHelper.show((androidx.fragment.app.FragmentActivity) hosts));
        answerRating(5, android.app.AlertDialog.BUTTON_NEUTRAL);
        assertFalse(com.alsarex.adminhands.helpers.RatingHelper.show((androidx.fragment.app.FragmentActivity) hosts));
        // Five stars open the store page and end the prompts.
        context().getSharedPreferences(context().getPackageName(), Context.MODE_PRIVATE).edit().putInt("numOfAccess", 2).commit();
        assertTrue(com.alsarex.adminhands.helpers.RatingHelper.show((androidx.fragment.app.FragmentActivity) hosts));
        answerRating(5, android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.alsarex.adminhands", shadowOf(hosts).getNextStartedActivity().getDataString());
        assertFalse(com.alsarex.adminhands.helpers.RatingHelper.show((androidx.fragment.app.FragmentActivity) hosts));
    }

    @Test
    public void ratingPromptLowRatingMailsAndNeverStops() throws Exception {
        Activity hosts = hostsAfterLaunches(2);
        assertTrue(com.alsarex.adminhands.helpers.RatingHelper.show((androidx.fragment.app.FragmentActivity) hosts));
        ((EditText) findEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView())).setText("too slow");
        answerRating(2, android.app.AlertDialog.BUTTON_POSITIVE);
        Intent chooser = shadowOf(hosts).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("too slow", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(com.alsarex.adminhands.helpers.RatingHelper.show((androidx.fragment.app.FragmentActivity) hosts));

        context().getSharedPreferences(context().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("disabled", false).putInt("numOfAccess", 3).commit();
        assertTrue(com.alsarex.adminhands.helpers.RatingHelper.show((androidx.fragment.app.FragmentActivity) hosts));
        answerRating(4, android.app.AlertDialog.BUTTON_NEGATIVE);
        assertFalse(com.alsarex.adminhands.helpers.RatingHelper.show((androidx.fragment.app.FragmentActivity) hosts));
    }

    private static View findEdit(View view) {
        if (view instanceof EditText) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
