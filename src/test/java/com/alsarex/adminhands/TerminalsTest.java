package com.alsarex.adminhands;

import static com.alsarex.adminhands.AppRun.await;
import static com.alsarex.adminhands.AppRun.follow;
import static com.alsarex.adminhands.AppRun.idle;
import static com.alsarex.adminhands.AppRun.tap;
import static com.alsarex.adminhands.AppRun.tapMenuRow;
import static com.alsarex.adminhands.AppRun.type;
import static com.alsarex.adminhands.AppRun.typeLine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.talrelix.ConsoleActivity;
import org.talrelix.service.TerminalBridge;
import org.talrelix.service.TerminalManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;

import app.billing.Credentials2;
import app.common.HostsRepository;
import app.filter.DragCallback;
import app.model.service.SshServiceModel;
import app.model.service.TelnetService;
import app.model2.Host;
import app.model2.ServiceEntry;
import app.ui.hosts.HostsFragment;
import app.ui.hosts.TerminalsFragment;
import app.util.menu.KeyMenuAdapter;

/**
 * SSH and Telnet terminals from the hosts screen, against servers on 127.0.0.1 that the test runs.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalsTest {
    private SshServer sshd;
    private KeyPair userKey;
    private ServerSocket telnetServer;

    @Before
    public void startServers() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        userKey = generator.generateKeyPair();
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> "admin".equals(user) && "secret".equals(password));
        sshd.setPublickeyAuthenticator((user, key, session) -> "keyuser".equals(user) && key.equals(userKey.getPublic()));
        sshd.setShellFactory(new ProcessShellFactory("/bin/sh", "/bin/sh"));
        sshd.start();

        // A Telnet server that answers each line it is sent.
        telnetServer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!telnetServer.isClosed()) {
                try {
                    Socket socket = telnetServer.accept();
                    Thread session = new Thread(() -> answer(socket));
                    session.setDaemon(true);
                    session.start();
                } catch (Exception closed) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void answer(Socket socket) {
        try (Socket s = socket) {
            OutputStream out = s.getOutputStream();
            out.write("Welcome to the test server\r\n".getBytes(StandardCharsets.US_ASCII));
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            String line;
            while ((line = in.readLine()) != null) {
                out.write(("you said: " + line.trim() + "\r\n").getBytes(StandardCharsets.US_ASCII));
            }
        } catch (Exception ignored) {
        }
    }

    @After
    public void stopServers() throws Exception {
        AppRun.endProcess();
        sshd.stop(true);
        telnetServer.close();
    }

    private HostsFragment hosts;

    private void login() throws Exception {
        Activity activity = AppRun.login("secret");
        hosts = (HostsFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(await(() -> hosts.hostsAdapter != null));
    }

    private Host addHost(String name, ServiceEntry service) {
        Host host = new Host();
        host.id = HostsRepository.nextId();
        host.hostName = name;
        host.address = "127.0.0.1";
        host.services = new ArrayList<>(Arrays.asList(service));
        hosts.hostsAdapter.groups.get(0).hosts.add(host);
        hosts.hostsAdapter.notifyDataSetChanged();
        hosts.hostsList.expandGroup(0);
        idle();
        return host;
    }

    private static ServiceEntry ssh(String login, String password, Credentials2 key, int port) {
        SshServiceModel settings = new SshServiceModel();
        settings.login = login;
        settings.password = password;
        if (key != null) {
            settings.keyPair = key;
        }
        ServiceEntry entry = new ServiceEntry();
        entry.selectedServiceName = "SSH";
        entry.port = String.valueOf(port);
        entry.settings = settings;
        return entry;
    }

    private static ServiceEntry telnet(int port) {
        ServiceEntry entry = new ServiceEntry();
        entry.selectedServiceName = "Telnet";
        entry.port = String.valueOf(port);
        entry.settings = new TelnetService();
        return entry;
    }

    /** Taps the host in the list, then its connect menu's first entry, and follows to the console. */
    private ConsoleActivity connect(Host host) throws Exception {
        int flat = 1 + hosts.hostsAdapter.groups.get(0).hosts.indexOf(host);
        hosts.hostsList.performItemClick(null, flat, hosts.hostsList.getItemIdAtPosition(flat));
        idle();
        tapMenuRow(0);
        ConsoleActivity console = (ConsoleActivity) follow(hosts.requireActivity());
        assertNotNull(console);
        assertTrue(await(() -> console.getBridge() != null));
        return console;
    }

    private static String shown(ConsoleActivity console) {
        return ((TextView) console.findViewById(R.id.console_output)).getText().toString();
    }

    private static boolean showsLine(ConsoleActivity console, String line) {
        for (String shownLine : shown(console).split("\n")) {
            if (shownLine.trim().equals(line)) {
                return true;
            }
        }
        return false;
    }

    private static TerminalManager service() {
        return AppRun.terminalService.get();
    }

    private Credentials2 identity() throws Exception {
        Credentials2 identity = new Credentials2();
        identity.privateName = "id_rsa";
        identity.privatePart = IdentitiesTest.pem(userKey, null);
        return identity;
    }

    @Test
    public void sshWithPasswordRunsTypedCommands() throws Exception {
        login();
        Host host = addHost("box", ssh("admin", "secret", null, sshd.getPort()));
        ConsoleActivity console = connect(host);
        assertTrue(await(() -> console.getBridge().isConnected()));
        typeLine(console, "echo hello");
        assertTrue(await(() -> showsLine(console, "hello")));
        assertEquals(1, service().bridges.size());
    }

    @Test
    public void sshWithAWrongPasswordShowsTheFailureAndNoSession() throws Exception {
        login();
        Host host = addHost("box", ssh("admin", "wrong", null, sshd.getPort()));
        ConsoleActivity console = connect(host);
        assertTrue(await(() -> shown(console).contains("Authentication failed")));
        assertTrue(await(() -> service().bridges.isEmpty()));
    }

    @Test
    public void sshWithTheIdentitysKeyRunsTypedCommands() throws Exception {
        login();
        Host host = addHost("box", ssh("keyuser", null, identity(), sshd.getPort()));
        ConsoleActivity console = connect(host);
        assertTrue(await(() -> console.getBridge().isConnected()));
        typeLine(console, "echo hello");
        assertTrue(await(() -> showsLine(console, "hello")));
    }

    @Test
    public void sshWithAKeyTheServiceHoldsInMemory() throws Exception {
        // a key marked to be loaded at the service's start, stored unencrypted
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("nickname", "laptop");
        row.put("type", "RSA");
        row.put("private", userKey.getPrivate().getEncoded());
        row.put("public", userKey.getPublic().getEncoded());
        row.put("encrypted", 0);
        row.put("startup", 1);
        new org.talrelix.util.PubkeyDatabase(AppRun.context()).getWritableDatabase().insert("pubkeys", null, row);

        login();
        assertNotNull(service().getKeyPair("laptop"));
        Host host = addHost("box", ssh("keyuser", null, null, sshd.getPort()));
        ConsoleActivity console = connect(host);
        assertTrue(await(() -> console.getBridge().isConnected()));
        typeLine(console, "echo hello");
        assertTrue(await(() -> showsLine(console, "hello")));
    }

    @Test
    public void telnetSendsTypedTextAndShowsTheAnswer() throws Exception {
        login();
        Host host = addHost("router", telnet(telnetServer.getLocalPort()));
        ConsoleActivity console = connect(host);
        assertTrue(await(() -> shown(console).contains("Welcome to the test server")));
        typeLine(console, "ping");
        assertTrue(await(() -> showsLine(console, "you said: ping")));
    }

    @Test
    public void aLocalHostOpensAShellOnTheDevice() throws Exception {
        login();
        ConsoleActivity console = AppRun.localConsole(hosts);
        assertFalse(console.getBridge().isUsingNetwork());
        typeLine(console, "echo on the device");
        assertTrue(await(() -> showsLine(console, "on the device")));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    private static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void terminalsListReopensAndDisconnectsSessions() throws Exception {
        login();
        Host box = addHost("box", ssh("admin", "secret", null, sshd.getPort()));
        Host router = addHost("router", telnet(telnetServer.getLocalPort()));
        ConsoleActivity sshConsole = connect(box);
        TerminalBridge sshBridge = sshConsole.getBridge();
        assertTrue(await(sshBridge::isConnected));
        ConsoleActivity telnetConsole = connect(router);
        assertTrue(await(() -> telnetConsole.getBridge().isConnected()));

        // the drawer's "Terminals" entry
        KeyMenuAdapter drawer = hosts.menuAdapter;
        for (int i = 0; i < drawer.getItemCount(); i++) {
            if (drawer.getItem(i).getTitle() == R.string.menu_terminals) {
                drawer.getItem(i).getOnClickListener().onClick(null);
            }
        }
        Activity terminals = follow(hosts.requireActivity());
        TerminalsFragment list = (TerminalsFragment) ((FragmentActivity) terminals).getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(await(() -> list.adapter != null && list.adapter.items.size() == 2));
        RecyclerView rows = laidOut(list.terminalList);
        assertEquals("SSH", list.adapter.items.get(0).getProtocolName());
        assertEquals("TELNET", list.adapter.items.get(1).getProtocolName());

        // a tap reopens the session's console
        TerminalsFragment.TerminalAdapter.TerminalViewHolder first =
                (TerminalsFragment.TerminalAdapter.TerminalViewHolder) rows.findViewHolderForAdapterPosition(0);
        tap(first.container);
        ConsoleActivity reopened = (ConsoleActivity) follow(terminals);
        assertTrue(await(() -> reopened.getBridge() != null));
        assertSame(sshBridge, reopened.getBridge());

        // a long press, "Delete" and "Yes" close the Telnet session
        TerminalsFragment.TerminalAdapter.TerminalViewHolder second =
                (TerminalsFragment.TerminalAdapter.TerminalViewHolder) rows.findViewHolderForAdapterPosition(1);
        second.container.performLongClick();
        idle();
        tapMenuRow(0);
        answerYes();
        assertTrue(await(() -> list.adapter.items.size() == 1 && service().bridges.size() == 1));
        assertSame(sshBridge, service().bridges.get(0));

        // a swipe to the left and "Yes" close the SSH session
        RecyclerView.ViewHolder last = laidOut(list.terminalList).findViewHolderForAdapterPosition(0);
        new DragCallback(0, ItemTouchHelper.LEFT, list).onSwiped(last, ItemTouchHelper.LEFT);
        answerYes();
        assertTrue(await(() -> list.adapter.items.isEmpty() && service().bridges.isEmpty()));
        assertFalse(sshBridge.isConnected());
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
    }

    @Test
    public void closeAllSessionsFromTheNotification() throws Exception {
        login();
        ConsoleActivity sshConsole = connect(addHost("box", ssh("admin", "secret", null, sshd.getPort())));
        assertTrue(await(() -> sshConsole.getBridge().isConnected()));
        ConsoleActivity telnetConsole = connect(addHost("router", telnet(telnetServer.getLocalPort())));
        assertTrue(await(() -> telnetConsole.getBridge().isConnected()));
        assertEquals(2, service().bridges.size());

        Notification notification = shadowOf(service()).getLastForegroundNotification();
        assertNotNull(notification);
        Notification.Action close = notification.actions[0];
        assertEquals("Close all sessions", close.title.toString());
        close.actionIntent.send();
        idle();
        // the service gets the receiver's request, as the system would deliver it
        Intent request;
        int id = 1;
        while ((request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (request.hasExtra("stop_the_service")) {
                AppRun.terminalService.withIntent(request).startCommand(0, id++);
            }
        }
        assertTrue(await(() -> service().bridges.isEmpty()));
        assertFalse(sshConsole.getBridge().isConnected());
        assertFalse(telnetConsole.getBridge().isConnected());
    }

    @Test
    public void lostConnectivityDropsSessionsAndRestoredReconnectsThem() throws Exception {
        login();
        ConsoleActivity console = connect(addHost("box", ssh("admin", "secret", null, sshd.getPort())));
        TerminalBridge bridge = console.getBridge();
        assertTrue(await(bridge::isConnected));

        AppRun.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        assertTrue(await(() -> !bridge.isConnected() && shown(console).contains(TerminalBridge.CONNECTION_LOST)));
        assertSame(bridge, service().bridges.get(0));

        AppRun.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(await(bridge::isConnected));
        typeLine(console, "echo again");
        assertTrue(await(() -> showsLine(console, "again")));
    }
}
