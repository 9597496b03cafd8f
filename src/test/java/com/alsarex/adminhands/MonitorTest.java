package com.alsarex.adminhands;

import static com.alsarex.adminhands.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import app.common.HostsRepository;
import app.model.service.SshServiceModel;
import app.model2.Host;
import app.model2.ServiceEntry;
import app.ui.hosts.MonitorFragment;

import app.monitor.widget.MonitorState;

import com.alsarex.adminhands.ui.activities.MonitorActivity;
import com.alsarex.adminhands.ui.activities.MonitorLargeWidgetConfigureActivity;
import com.alsarex.adminhands.ui.activities.MonitorSmallWidgetConfigureActivity;
import com.alsarex.adminhands.widgets.LargeWidgetRemoteService;
import com.alsarex.adminhands.widgets.MonitorLargeWidget;
import com.alsarex.adminhands.widgets.MonitorSmallWidget;
import com.alsarex.adminhands.widgets.SmallWidgetRemoteViewService;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/** The host monitor and its widgets against an SSH server on 127.0.0.1 that runs commands in sh. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    private SshServer sshd;
    private final AtomicInteger runs = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> "mon".equals(user) && "pw".equals(password));
        sshd.setCommandFactory((channel, command) -> {
            runs.incrementAndGet();
            return new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel);
        });
        sshd.start();
    }

    @After
    public void stop() throws Exception {
        AppRun.endProcess();
        // The widget registry lives in statics too, which a new process starts without.
        MonitorState.INSTANCE.stats = null;
        MonitorState.INSTANCE.tasks = null;
        MonitorState.INSTANCE.fetchTasks = null;
        sshd.stop(true);
    }


    private Host sshHost(String password) {
        SshServiceModel ssh = new SshServiceModel();
        ssh.login = "mon";
        ssh.password = password;
        ServiceEntry entry = new ServiceEntry();
        entry.selectedServiceName = "SSH";
        entry.port = String.valueOf(sshd.getPort());
        entry.settings = ssh;
        Host host = new Host();
        host.id = HostsRepository.nextId();
        host.hostName = "this machine";
        host.address = "127.0.0.1";
        host.services = new ArrayList<>(Collections.singletonList(entry));
        return host;
    }

    /** Opens the monitor as the hosts screen's connect menu does. */
    private Activity openMonitor(Host host) {
        Intent intent = new Intent(context(), MonitorActivity.class).putExtra("hostModel", host);
        return Robolectric.buildActivity(MonitorActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void monitorShowsThisMachineAndStopsStartsAndCloses() throws Exception {
        login("secret");
        Activity monitor = openMonitor(sshHost("pw"));
        String hostname = InetAddress.getLocalHost().getHostName();
        assertTrue(await(() -> text(monitor, R.id.monitor_data_hostname).equals(hostname)));
        assertTrue(text(monitor, R.id.monitor_data_load).matches("[0-9.]+ [0-9.]+ [0-9.]+"));
        assertTrue(text(monitor, R.id.monitor_data_cpu).endsWith("%"));
        assertTrue(text(monitor, R.id.monitor_data_ram).contains("MB"));
        assertTrue(text(monitor, R.id.monitor_data_uptime).contains("days"));
        assertTrue(text(monitor, R.id.monitor_data_disks_mount).startsWith("Mounted on\n/"));
        assertTrue(text(monitor, R.id.monitor_data_network_in_speed).endsWith("/s"));
        int first = runs.get();
        assertTrue(await(() -> runs.get() > first + 1));
        MonitorFragment fragment = (MonitorFragment) ((androidx.fragment.app.FragmentActivity) monitor)
                .getSupportFragmentManager().findFragmentById(R.id.container);
        // Stop is pressed while a finished pass waits to show its output.
        while (fragment.worker.isAlive()) {
            Thread.sleep(20);
        }

        tap(monitor.findViewById(R.id.button_stop_start));
        assertEquals("Start", text(monitor, R.id.button_stop_start));
        Thread.sleep(2500);
        idle();
        int stopped = runs.get();
        Thread.sleep(2500);
        idle();
        assertEquals(stopped, runs.get());

        tap(monitor.findViewById(R.id.button_stop_start));
        assertEquals("Stop", text(monitor, R.id.button_stop_start));
        assertTrue(await(() -> runs.get() > stopped));

        tap(monitor.findViewById(R.id.button_back));
        assertTrue(monitor.isFinishing());
        assertTrue(await(() -> fragment.session == null));
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        login("secret");
        openMonitor(sshHost("wrong"));
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(screen(dialog.getWindow().getDecorView()).contains("An error occurred"));
    }

    private final android.appwidget.AppWidgetProviderInfo placed = new android.appwidget.AppWidgetProviderInfo();

    /** Logs in, adds the SSH host to the loaded hosts as the editor would, and places a widget. */
    private int placeWidget(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) throws Exception {
        login("secret");
        HostsRepository.cachedModel.groups.get(0).hosts.add(sshHost("pw"));
        placed.provider = new android.content.ComponentName(context(), provider);
        placed.initialLayout = layout;
        return shadowOf(AppWidgetManager.getInstance(context())).createWidget(provider, layout);
    }

    /** Opens the widget's configure screen as the launcher does and picks the SSH host. */
    private Activity configure(Class<? extends Activity> type, int widgetId) throws Exception {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        Activity config = Robolectric.buildActivity(type, intent).setup().get();
        // Robolectric keeps one widget registry per context; on a device the activity sees the same widgets.
        shadowOf(AppWidgetManager.getInstance(config)).putWidgetInfo(widgetId, placed);
        idle();
        Intent pick;
        tap(config.findViewById(R.id.widgetConfigureSaveButton));
        assertEquals("Required field", ((TextView) config.findViewById(R.id.widgetConfigureChooseHost)).getError().toString());
        tap(config.findViewById(R.id.widgetConfigureChooseHost));
        pick = shadowOf(config).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(com.alsarex.adminhands.ui.activities.PickHostActivity.class, pick).setup().get();
        idle();
        ExpandableListView list = picker.findViewById(R.id.list);
        list.expandGroup(0);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        list.performItemClick(null, flat, 0);
        assertTrue(picker.isFinishing());
        shadowOf(config).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertEquals("this machine", text(config, R.id.widgetConfigureChooseHost));
        type(config, R.id.widgetConfigureTime, "1");
        tap(config.findViewById(R.id.widgetConfigureSaveButton));
        return config;
    }

    private static View row(RemoteViewsService service, int widgetId) {
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        factory.onCreate();
        factory.onDataSetChanged();
        return factory.getViewAt(0).apply(context(), null);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void largeWidgetIsConfiguredThenUpdatesStartsAndStops() throws Exception {
        int id = placeWidget(MonitorLargeWidget.class, R.layout.monitor_large_widget);
        configure(MonitorLargeWidgetConfigureActivity.class, id);
        assertEquals(1000L, MonitorState.getPeriod(context(), id));

        context().sendBroadcast(new Intent(context(), MonitorLargeWidget.class).setAction("buttonUpdate" + id));
        String hostname = InetAddress.getLocalHost().getHostName();
        assertTrue(await(() -> MonitorState.INSTANCE.stats != null && MonitorState.INSTANCE.stats.containsKey(id)));
        View row = row(Robolectric.setupService(LargeWidgetRemoteService.class), id);
        assertEquals(hostname, rowText(row, R.id.monitor_data_hostname));
        assertTrue(rowText(row, R.id.monitor_data_load).matches("[0-9.]+ [0-9.]+ [0-9.]+"));
        assertTrue(rowText(row, R.id.monitor_data_disks_mount).startsWith("Mounted on\n/"));
        assertEquals("this machine", ((TextView) shadowOf(AppWidgetManager.getInstance(context())).getViewFor(id)
                .findViewById(R.id.widgetMonitorHostName)).getText().toString());

        int once = runs.get();
        context().sendBroadcast(new Intent(context(), MonitorLargeWidget.class).setAction("buttonStart" + id));
        assertTrue(await(() -> runs.get() >= once + 2));
        context().sendBroadcast(new Intent(context(), MonitorLargeWidget.class).setAction("buttonStop" + id));
        idle();
        assertNull(MonitorState.INSTANCE.getTask(id));
        Thread.sleep(2500);
        idle();
        int stopped = runs.get();
        Thread.sleep(2500);
        idle();
        assertEquals(stopped, runs.get());
    }

    @Test
    public void smallWidgetIsConfiguredThenUpdates() throws Exception {
        int id = placeWidget(MonitorSmallWidget.class, R.layout.monitor_small_widget);
        Activity config = configure(MonitorSmallWidgetConfigureActivity.class, id);
        ((CheckBox) config.findViewById(R.id.widgetConfigureNetwork)).setChecked(false);
        tap(config.findViewById(R.id.widgetConfigureSaveButton));

        context().sendBroadcast(new Intent(context(), MonitorSmallWidget.class).setAction("buttonUpdate" + id));
        assertTrue(await(() -> MonitorState.INSTANCE.stats != null && MonitorState.INSTANCE.stats.containsKey(id)));
        View row = row(Robolectric.setupService(SmallWidgetRemoteViewService.class), id);
        assertTrue(rowText(row, R.id.monitor_data_load).matches("[0-9.]+ [0-9.]+ [0-9.]+"));
        assertTrue(rowText(row, R.id.monitor_data_cpu).endsWith("%"));
        assertTrue(rowText(row, R.id.monitor_data_ram).contains("MB"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.widgetCpuRam).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.widgetNetwork).getVisibility());

        // Back after only a section was switched off asks to save it.
        Activity again = Robolectric.buildActivity(MonitorSmallWidgetConfigureActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        shadowOf(AppWidgetManager.getInstance(again)).putWidgetInfo(id, placed);
        idle();
        ((CheckBox) again.findViewById(R.id.widgetConfigureCpuRam)).setChecked(false);
        again.onBackPressed();
        idle();
        assertFalse(again.isFinishing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(again.isFinishing());
        assertFalse(MonitorState.isCpuEnabled(context(), id));
    }
}
