package com.alsarex.adminhands;

import static com.alsarex.adminhands.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import app.common.HostsRepository;
import app.model.service.SshServiceModel;
import app.model2.Host;
import app.model2.ServiceEntry;
import app.ui.hosts.MonitorFragment;

import com.alsarex.adminhands.ui.activities.MonitorActivity;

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
        sshd.stop(true);
    }

    /** Logs in for the first time, as LoginTest does. */
    private void login() throws Exception {
        Activity login = start();
        type(login, R.id.password_edit, "secret");
        tap(login.findViewById(R.id.button_ok));
        assertTrue(await(login::isFinishing));
        follow(login);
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
        login();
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
        MonitorFragment fragment = (MonitorFragment) ((androidx.fragment.app.FragmentActivity) monitor)
                .getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(await(() -> fragment.session == null));
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        login();
        openMonitor(sshHost("wrong"));
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(screen(dialog.getWindow().getDecorView()).contains("An error occurred"));
    }
}
