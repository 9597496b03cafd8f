package com.alsarex.adminhands;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;

import app.ui.hosts.HostsFragment;

import org.talrelix.ConsoleActivity;
import org.talrelix.service.TerminalManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a person would: starts the manifest's launcher activity, types, taps, waits.
 */
public final class AppRun {
    private AppRun() {
    }

    /** Clears what one process keeps in statics, as a new process would start without it. */
    public static void endProcess() {
        stack.clear();
        common.util.LifecycleHandler.setInstance(null);
        app.util3.LockMonitor.getInstance().listeners.clear();
        app.common.HostsRepository.cachedModel = null;
        app.identity.IdentityStore.Instance.identities = null;
        app.billing.LocaleHelper.preferences = null;
        // FileProvider keeps its roots for the process, and each test has its own storage folder.
        try {
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (terminalService != null) {
            terminalService.destroy();
            terminalService = null;
        }
    }

    /** The app's terminal service, created when the app starts as the first bind would create it. */
    public static ServiceController<TerminalManager> terminalService;

    /** Binding the terminal service reaches the real service, as it does on a device. */
    private static void bindableServices() {
        if (terminalService != null) {
            return;
        }
        // The device decodes the bell sound (raw/bell, 200 ms); the emulated player is told its length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        Intent intent = new Intent(context(), TerminalManager.class);
        terminalService = Robolectric.buildService(TerminalManager.class, intent).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(context(), TerminalManager.class), terminalService.get().onBind(intent));
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity that the manifest names as the launcher. */
    public static Class<? extends Activity> launcher() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
        ResolveInfo info = context().getPackageManager().resolveActivity(main, 0);
        return Class.forName(info.activityInfo.name).asSubclass(Activity.class);
    }

    /** The device's other apps that take the app's links and shares: a browser and the store, a mail
     *  app, and the system's chooser. */
    private static void otherApps() throws Exception {
        ComponentName other = new ComponentName("android", "OtherApps");
        ShadowPackageManager packages = shadowOf(context().getPackageManager());
        packages.addActivityIfNotPresent(other);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addDataScheme("http");
        links.addDataScheme("https");
        links.addDataScheme("market");
        IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
        share.addDataType("*/*");
        for (IntentFilter filter : new IntentFilter[]{links, share, new IntentFilter(Intent.ACTION_CHOOSER)}) {
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packages.addIntentFilterForActivity(other, filter);
        }
    }

    /** Starts the app from its launcher on a device that has an ANDROID_ID, as every device has;
     *  starting an activity that the manifest does not declare fails, as it does on a device. */
    public static Activity start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        otherApps();
        if (Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "4f2a9c1d7e3b8a60");
        }
        // The public folders, Download among them, lie in the external storage, as on a device.
        ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        bindableServices();
        return open(Robolectric.buildActivity(launcher()));
    }

    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    private static Activity open(ActivityController<? extends Activity> next) {
        ActivityController<? extends Activity> top = stack.peek();
        if (top != null) {
            top.pause().stop();
            if (top.get().isFinishing()) {
                top.destroy();
                stack.pop();
            }
        }
        stack.push(next);
        return next.setup().get();
    }

    /** The first start: the typed password becomes the master password; returns the hosts screen. */
    public static Activity login(String password) throws Exception {
        Activity login = start();
        type(login, R.id.password_edit, password);
        tap(login.findViewById(R.id.button_ok));
        if (!await(login::isFinishing)) {
            throw new AssertionError("the login did not finish");
        }
        Activity hosts = follow(login);
        // The first login's hints are tapped away, as a person reads and closes them.
        Dialog hints = ShadowDialog.getLatestDialog();
        while (hints != null && hints.isShowing() && hints.findViewById(R.id.hints) != null) {
            tap(hints.findViewById(R.id.hints));
        }
        return hosts;
    }

    /** Taps a row of the latest menu dialog as a finger would. */
    public static void tapMenuRow(int position) {
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.list), position);
    }

    /** Taps a row of a list as a finger would. */
    public static void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Starts the activity that the given one asked for, as the system would. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return open(Robolectric.buildActivity(type, next));
    }

    /** The finished screen on top goes and the one below it comes back, as the system does. */
    public static Activity back() {
        stack.pop().pause().stop().destroy();
        stack.peek().restart().resume();
        idle();
        return stack.peek().get();
    }

    /** Adds a local host with the hosts screen's local-host button and the host editor, taps its
     *  row and returns its console. */
    public static ConsoleActivity localConsole(HostsFragment hosts) throws Exception {
        tap(hosts.addButton);
        tap(hosts.addLocalButton);
        Activity editor = follow(hosts.requireActivity());
        tap(editor.findViewById(R.id.button_action));
        if (!await(editor::isFinishing)) {
            throw new AssertionError("the host editor did not save");
        }
        back();
        hosts.hostsList.expandGroup(0);
        idle();
        hosts.hostsList.performItemClick(null, 2, hosts.hostsList.getItemIdAtPosition(2));
        ConsoleActivity console = (ConsoleActivity) follow(hosts.requireActivity());
        if (!await(() -> console.getBridge() != null && console.getBridge().isConnected())) {
            throw new AssertionError("the local session did not open");
        }
        return console;
    }

    /** Types a line into the console and sends it. */
    public static void typeLine(ConsoleActivity console, String text) {
        type(console, R.id.console_input, text);
        tap(console.findViewById(R.id.console_send));
    }

    /** The person switches to another app and back. */
    public static void leaveAndReturn() {
        stack.peek().pause().stop();
        stack.peek().restart().resume();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void tap(View view) {
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets worker threads post back to the main thread until the condition holds (30 s at most). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The texts that a person sees on the screen, one view a line. */
    public static String screen(View view) {
        StringBuilder out = new StringBuilder();
        dump(view, out);
        return out.toString();
    }

    private static void dump(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            out.append(view.getClass().getSimpleName()).append(": ").append(shown == null ? "" : shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), out);
            }
        }
    }
}
