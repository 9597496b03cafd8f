package com.alsarex.adminhands;

import static com.alsarex.adminhands.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.common.HostsRepository;
import app.documents.Action;
import app.documents.ActionStack;
import app.model.service.FtpService;
import app.model.service.HttpService;
import app.model.service.SshServiceModel;
import app.model.service.TelnetService;
import app.model2.GroupList;
import app.model2.Host;
import app.model2.ServiceEntry;
import app.model.service.ServiceSettings;
import app.ui.hosts.HostsFragment;

import com.alsarex.adminhands.actions.ActionsService;
import com.alsarex.adminhands.ui.activities.ActionsActivity;
import com.alsarex.adminhands.ui.activities.LogsActivity;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.command.impl.MLST;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Bulk actions on two checked hosts, against servers on 127.0.0.1 that each test starts. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
    private SshServer sshd;
    private File sftpRoot;

    @Before
    public void startServer() throws Exception {
        sftpRoot = Files.createTempDirectory("sftp").toFile();
        sshd = SshServer.setUpDefaultServer();
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(sftpRoot.toPath()));
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> "act".equals(user) && "pw".equals(password));
        sshd.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel));
        sshd.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() throws Exception {
        for (org.robolectric.android.controller.ActivityController<ActionsActivity> screen : screens) {
            close(screen.get());
        }
        AppRun.endProcess();
        ActionStack.INSTANCE.actions = null;
        sshd.stop(true);
    }


    private static Host host(String name, String service, String port, ServiceSettings settings) {
        ServiceEntry entry = new ServiceEntry();
        entry.selectedServiceName = service;
        entry.port = port;
        entry.settings = settings;
        Host host = new Host();
        host.id = HostsRepository.nextId();
        host.hostName = name;
        host.address = "127.0.0.1";
        host.services = new ArrayList<>(Arrays.asList(entry));
        return host;
    }

    private Host sshHost(String name, String password) {
        SshServiceModel ssh = new SshServiceModel();
        ssh.login = "act";
        ssh.password = password;
        return host(name, "SSH", String.valueOf(sshd.getPort()), ssh);
    }

    /** Keeps the hosts beside the first login's Example host, as the host editor saves them. */
    private void saveHosts(Host... hosts) throws Exception {
        GroupList model = HostsRepository.cachedModel;
        model.groups.get(0).hosts.addAll(Arrays.asList(hosts));
        AtomicBoolean saved = new AtomicBoolean();
        HostsRepository.INSTANCE.saveHosts(context(), model, new HostsRepository.HostsListener() {
            @Override
            public void onSuccess(GroupList list) {
                saved.set(true);
            }

            @Override
            public void onFailure(Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(await(saved::get));
    }

    private final List<org.robolectric.android.controller.ActivityController<ActionsActivity>> screens = new ArrayList<>();

    /** Starts the app again, as a new process, and ticks each saved host's row on the hosts screen,
     *  the Example host's row (the first) left as it is. */
    private static HostsFragment tickedHosts() throws Exception {
        AppRun.endProcess();
        HostsFragment hosts = (HostsFragment) ((FragmentActivity) login("secret")).getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(await(() -> hosts.hostsAdapter != null));
        hosts.hostsList.expandGroup(0);
        idle();
        // Every row laid out on a 480x800 screen, as the next frame would.
        hosts.hostsList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        hosts.hostsList.layout(0, 0, 480, 800);
        for (int row = 2; row < hosts.hostsList.getChildCount(); row++) {
            CheckBox check = hosts.hostsList.getChildAt(row).findViewById(R.id.check);
            if (!check.isChecked()) {
                tap(check);
            }
        }
        return hosts;
    }

    /** Opens the actions screen: a new action through the hosts screen's Actions button on the
     *  ticked hosts, or the saved actions with the Intent that button sends when none is ticked. */
    private Activity openActions(boolean createNew) throws Exception {
        Intent intent = new Intent(context(), ActionsActivity.class).putExtra("createNew", false);
        if (createNew) {
            HostsFragment hosts = tickedHosts();
            tap(hosts.headerBar.actionButton);
            intent = shadowOf(hosts.requireActivity()).getNextStartedActivity();
        }
        org.robolectric.android.controller.ActivityController<ActionsActivity> screen = Robolectric.buildActivity(ActionsActivity.class, intent);
        screens.add(screen);
        Activity activity = screen.setup().get();
        assertTrue(await(() -> list(activity).getAdapter() != null && list(activity).getChildCount() > 0));
        return activity;
    }

    /** The person leaves the screen with back: it pauses, saves and goes. */
    private void close(Activity activity) {
        for (org.robolectric.android.controller.ActivityController<ActionsActivity> screen : screens) {
            if (screen.get() == activity && !activity.isDestroyed()) {
                screen.pause().stop().destroy();
                idle();
            }
        }
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.list);
    }

    private static View row(Activity activity, int position) {
        RecyclerView.ViewHolder holder = list(activity).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String status(Activity activity, int host) {
        View row = row(activity, host + 1);
        return row == null ? "" : ((TextView) row.findViewById(R.id.status)).getText().toString();
    }

    /** Chooses protocol and operation in the form, then types the command. */
    private static void fill(Activity activity, int protocol, int operation, String command) {
        View form = row(activity, 0);
        ((Spinner) form.findViewById(R.id.spinner_protocol)).setSelection(protocol);
        idle();
        ((Spinner) form.findViewById(R.id.spinner_operation)).setSelection(operation);
        idle();
        ((EditText) form.findViewById(R.id.action_command)).setText(command);
        idle();
    }

    /** Runs the services the screen started, as the system would. */
    private static void runServices() {
        Application app = (Application) context();
        Intent next;
        int id = 1;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(ActionsService.class, next).create().startCommand(0, id++);
        }
    }

    private static Action shown(Activity activity) {
        return ((app.action.ui.ActionsAdapter) list(activity).getAdapter()).model;
    }

    @Test
    public void sshCommandRunsOnEveryCheckedHostAndShowsItsOutput() throws Exception {
        login("secret");
        saveHosts(sshHost("one", "pw"), sshHost("two", "pw"));
        Activity actions = openActions(true);
        assertEquals(2, shown(actions).hosts.size());

        fill(actions, 0, 0, "echo hi");
        tap(row(actions, 0).findViewById(R.id.ac_play));
        runServices();

        assertTrue(await(() -> shown(actions).statuses.stream().allMatch(s -> s == Action.Status.SUCCEED)));
        assertTrue(await(() -> status(actions, 0).startsWith("hi") && status(actions, 1).startsWith("hi")));
    }

    private static boolean all(Activity activity, Action.Status status) {
        return shown(activity).statuses.stream().allMatch(s -> s == status);
    }

    private static String log(Activity activity, int host) {
        Action action = ActionStack.INSTANCE.getAction(shown(activity).number);
        return action.statuses + " " + action.buffers.get(host).buffer;
    }

    /** Plays the form and lets the service run until every host has finished. */
    private static void play(Activity activity) throws InterruptedException {
        tap(row(activity, 0).findViewById(R.id.ac_play));
        runServices();
        assertTrue(await(() -> shown(activity).statuses.stream().allMatch(
                s -> s == Action.Status.SUCCEED || s == Action.Status.FAILED)));
    }

    private static File storage(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        return file;
    }

    /** Taps the form's file button and picks, in the app's file chooser, the file or the folder. */
    private static void pick(Activity activity, File target) {
        tap(row(activity, 0).findViewById(R.id.action_select));
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        boolean folder = target.isDirectory();
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (target.equals(files.getAdapter().getItem(i))) {
                files.performItemClick(null, i, i);
                idle();
                break;
            }
        }
        if (folder) {
            // Inside the folder, its own entry comes first and selects it.
            files.performItemClick(null, 0, 0);
            idle();
        }
    }

    private static Host ftpHost(String name, int port) {
        FtpService ftp = new FtpService();
        ftp.login = "ftp";
        ftp.password = "pw";
        ftp.passiveMode = true;
        return host(name, "FTP", String.valueOf(port), ftp);
    }

    @Test
    public void sftpUploadsAndDownloadsAFile() throws Exception {
        new File(sftpRoot, "up").mkdirs();
        File local = storage("data.txt");
        Files.write(local.toPath(), "sftp payload".getBytes(StandardCharsets.UTF_8));
        login("secret");
        saveHosts(sshHost("one", "pw"), sshHost("two", "pw"));
        Activity actions = openActions(true);

        fill(actions, 0, 1, "up");
        pick(actions, local);
        play(actions);
        assertTrue(log(actions, 0), all(actions, Action.Status.SUCCEED));
        assertEquals("sftp payload", new String(Files.readAllBytes(new File(sftpRoot, "up/data.txt").toPath()), StandardCharsets.UTF_8));

        File folder = storage("dl/x").getParentFile();
        folder.mkdirs();
        fill(actions, 0, 2, "up/data.txt");
        pick(actions, folder);
        play(actions);
        assertTrue(log(actions, 0), all(actions, Action.Status.SUCCEED));
        assertEquals("sftp payload", new String(Files.readAllBytes(new File(folder, "data.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void telnetCommandShowsItsAnswer() throws Exception {
        ServerSocket server = new ServerSocket(0, 10, java.net.InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    new Thread(() -> telnetSession(socket)).start();
                }
            } catch (Exception ignored) {
            }
        });
        acceptor.start();
        try {
            login("secret");
            TelnetService telnet = new TelnetService();
            telnet.login = "admin";
            telnet.password = "pw";
            String port = String.valueOf(server.getLocalPort());
            saveHosts(host("one", "TELNET", port, telnet), host("two", "TELNET", port, telnet));
            Activity actions = openActions(true);

            fill(actions, 1, 0, "uptime");
            play(actions);
            assertTrue(log(actions, 0), all(actions, Action.Status.SUCCEED));
            assertTrue(await(() -> status(actions, 0).startsWith("admin ran uptime") && status(actions, 1).startsWith("admin ran uptime")));

            // A command that the server never answers fails after the read timeout.
            fill(actions, 1, 0, "silence");
            play(actions);
            assertTrue(log(actions, 0), all(actions, Action.Status.FAILED));
        } finally {
            server.close();
        }
    }

    /** A telnet login: Login and Password prompts, then one command answered before the prompt. */
    private static void telnetSession(Socket socket) {
        try (Socket s = socket) {
            OutputStream out = s.getOutputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            out.write("Login: ".getBytes());
            String user = in.readLine().trim();
            out.write("Password: ".getBytes());
            String password = in.readLine().trim();
            if (!password.equals("pw")) return;
            out.write("\r\n> ".getBytes());
            String command = in.readLine().trim();
            if (!command.equals("silence")) out.write((user + " ran " + command + "\r\n> ").getBytes());
            out.flush();
            in.readLine();
        } catch (Exception ignored) {
        }
    }

    @Test
    public void ftpUploadsAndDownloadsAFile() throws Exception {
        File home = Files.createTempDirectory("ftp").toFile();
        new File(home, "in").mkdirs();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ftp");
        user.setPassword("pw");
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        // Once noMlst is set, MLST is refused as by a server without it, vsftpd among them.
        AtomicBoolean noMlst = new AtomicBoolean();
        CommandFactoryFactory commands = new CommandFactoryFactory();
        commands.addCommand("MLST", (session, context, request) -> {
            if (noMlst.get()) session.write(new DefaultFtpReply(500, "Unknown command."));
            else new MLST().execute(session, context, request);
        });
        factory.setCommandFactory(commands.createCommandFactory());
        FtpServer server = factory.createServer();
        server.start();
        try {
            int port = ((DefaultFtpServer) server).getListener("default").getPort();
            File local = storage("report.txt");
            Files.write(local.toPath(), "ftp payload".getBytes(StandardCharsets.UTF_8));
            login("secret");
            saveHosts(ftpHost("one", port), ftpHost("two", port));
            Activity actions = openActions(true);

            fill(actions, 2, 0, "/in");
            pick(actions, local);
            play(actions);
            assertTrue(log(actions, 0), all(actions, Action.Status.SUCCEED));
            assertEquals("ftp payload", new String(Files.readAllBytes(new File(home, "in/report.txt").toPath()), StandardCharsets.UTF_8));

            File folder = storage("ftpdl/x").getParentFile();
            folder.mkdirs();
            fill(actions, 2, 1, "in/report.txt");
            pick(actions, folder);
            play(actions);
            assertTrue(log(actions, 0), all(actions, Action.Status.SUCCEED));
            assertEquals("ftp payload", new String(Files.readAllBytes(new File(folder, "127.0.0.1_in_report.txt").toPath()), StandardCharsets.UTF_8));

            noMlst.set(true);
            assertTrue(new File(folder, "127.0.0.1_in_report.txt").delete());
            play(actions);
            assertTrue(log(actions, 0), all(actions, Action.Status.SUCCEED));
            assertEquals("ftp payload", new String(Files.readAllBytes(new File(folder, "127.0.0.1_in_report.txt").toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop();
        }
    }

    @Test
    public void anEmptyRemotePathIsRefused() throws Exception {
        login("secret");
        saveHosts(ftpHost("one", 21), ftpHost("two", 21));
        Activity actions = openActions(true);
        File folder = storage("empty/x").getParentFile();
        folder.mkdirs();
        fill(actions, 2, 1, "");
        pick(actions, folder);
        play(actions);
        assertTrue(all(actions, Action.Status.FAILED));
        assertTrue(log(actions, 1).contains("Please, select destination folder and file to download"));
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Answers only requests whose Digest response matches user u, password pw. */
    private static boolean digestOk(RecordedRequest request) throws Exception {
        String header = request.getHeader("Authorization");
        if (header == null || !header.startsWith("Digest ")) return false;
        Map<String, String> f = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(header.substring(7));
        while (m.find()) f.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        String ha1 = md5("u:act:pw");
        String ha2 = md5(request.getMethod() + ":" + f.get("uri"));
        String expected = md5(ha1 + ":" + f.get("nonce") + ":" + f.get("nc") + ":" + f.get("cnonce") + ":" + f.get("qop") + ":" + ha2);
        return "u".equals(f.get("username")) && expected.equals(f.get("response"));
    }

    /** An HTTP server that asks for Digest or Basic auth as user u, password pw, and keeps the uploads. */
    private static MockWebServer web(boolean digest, List<String> uploads) throws Exception {
        MockWebServer web = new MockWebServer();
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                boolean ok;
                try {
                    ok = digest ? digestOk(request) : ("Basic " + java.util.Base64.getEncoder().encodeToString("u:pw".getBytes()))
                            .equals(request.getHeader("Authorization"));
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
                if (!ok) {
                    return new MockResponse().setResponseCode(401).setHeader("WWW-Authenticate", digest
                            ? "Digest realm=\"act\", qop=\"auth\", nonce=\"6fa2\", opaque=\"0c1d\"" : "Basic realm=\"act\"");
                }
                if (request.getPath().equals("/")) {
                    uploads.add(request.getBody().readUtf8());
                    return new MockResponse().setBody("stored");
                }
                return new MockResponse().setBody(request.getMethod() + " " + request.getPath());
            }
        });
        web.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        return web;
    }

    private static HttpService httpAuth(boolean post) {
        HttpService http = new HttpService();
        http.isAuth = true;
        http.isPost = post;
        http.login = "u";
        http.password = "pw";
        return http;
    }

    @Test
    public void httpDownloadsWithGetAndPostAndUploadsWithDigestAndBasicAuth() throws Exception {
        List<String> uploads = Collections.synchronizedList(new ArrayList<>());
        MockWebServer digest = web(true, uploads);
        MockWebServer basic = web(false, uploads);
        try {
            File getFolder = storage("get/x").getParentFile();
            File postFolder = storage("post/x").getParentFile();
            getFolder.mkdirs();
            postFolder.mkdirs();
            login("secret");
            saveHosts(host("digest get", "HTTP", String.valueOf(digest.getPort()), httpAuth(false)),
                    host("basic post", "HTTP", String.valueOf(basic.getPort()), httpAuth(true)));
            Activity actions = openActions(true);

            fill(actions, 3, 1, "files/a.txt");
            pick(actions, getFolder);
            play(actions);
            assertTrue(log(actions, 0) + log(actions, 1), all(actions, Action.Status.SUCCEED));
            // both hosts share the address, so the second download writes over the first one's file
            String saved = new String(Files.readAllBytes(new File(getFolder, "127.0.0.1_files_a.txt").toPath()), StandardCharsets.UTF_8);
            assertTrue(saved, saved.equals("GET /files/a.txt") || saved.equals("POST /files/a.txt"));
            assertTrue(log(actions, 0).contains("HTTP GET"));
            assertTrue(log(actions, 1).contains("USING POST METHOD TO DOWNLOAD"));
            assertTrue(log(actions, 1).contains("HTTP POST"));

            File local = storage("form.txt");
            Files.write(local.toPath(), "field payload".getBytes(StandardCharsets.UTF_8));
            fill(actions, 3, 0, "upload");
            pick(actions, local);
            play(actions);
            assertTrue(log(actions, 0), all(actions, Action.Status.SUCCEED));
            assertEquals(2, uploads.size());
            for (String upload : uploads) {
                assertTrue(upload, upload.contains("name=\"upload\"") && upload.contains("field payload"));
            }
        } finally {
            digest.shutdown();
            basic.shutdown();
        }
    }

    @Test
    public void aFailingHostShowsItsErrorWhileTheOthersFinish() throws Exception {
        login("secret");
        saveHosts(sshHost("good", "pw"), sshHost("bad", "wrong"), host("closed", "SSH", "1", sshModel()));
        Activity actions = openActions(true);
        fill(actions, 0, 0, "echo hi");
        play(actions);
        assertEquals(Action.Status.SUCCEED, shown(actions).statuses.get(0));
        assertEquals(Action.Status.FAILED, shown(actions).statuses.get(1));
        assertEquals(Action.Status.FAILED, shown(actions).statuses.get(2));
        assertTrue(log(actions, 1), log(actions, 1).contains("Authorizing as act..."));
        assertTrue(log(actions, 2), log(actions, 2).contains("There was a problem while connecting to 127.0.0.1:1"));
        assertEquals("Failed", status(actions, 1));
        assertTrue(status(actions, 0).startsWith("hi"));
    }

    @Test
    public void theExampleHostInATickedGroupEndsAsAHostWithoutTheService() throws Exception {
        HostsFragment hosts = (HostsFragment) ((FragmentActivity) login("secret")).getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(await(() -> hosts.hostsAdapter != null));
        tap(hosts.hostsList.getChildAt(0).findViewById(R.id.check));
        tap(hosts.headerBar.actionButton);
        Activity actions = follow(hosts.requireActivity());
        assertTrue(await(() -> list(actions).getChildCount() > 1));
        assertEquals("Example", shown(actions).hosts.get(0).hostName);
        fill(actions, 0, 0, "echo hi");
        play(actions);
        assertEquals(Action.Status.FAILED, shown(actions).statuses.get(0));
    }

    private static SshServiceModel sshModel() {
        SshServiceModel ssh = new SshServiceModel();
        ssh.login = "act";
        ssh.password = "pw";
        return ssh;
    }

    @Test
    public void stopInterruptsARunningAction() throws Exception {
        login("secret");
        saveHosts(sshHost("one", "pw"), sshHost("two", "pw"));
        Activity actions = openActions(true);
        fill(actions, 0, 0, "sleep 3; echo late");
        tap(row(actions, 0).findViewById(R.id.ac_play));
        runServices();
        assertTrue(await(() -> all(actions, Action.Status.EXECUTING)));
        tap(row(actions, 0).findViewById(R.id.ac_play));
        runServices();
        assertTrue(all(actions, Action.Status.INTERRUPTED));
        Thread.sleep(3500);
        idle();
        assertTrue(all(actions, Action.Status.INTERRUPTED));
        assertEquals("Interrupted", status(actions, 0));
    }

    @Test
    public void aHostsStatusOpensItsLog() throws Exception {
        login("secret");
        saveHosts(sshHost("one", "pw"), sshHost("two", "pw"));
        Activity actions = openActions(true);
        fill(actions, 0, 0, "echo hi");
        play(actions);
        tap(row(actions, 2).findViewById(R.id.status));
        Intent next = shadowOf(actions).getNextStartedActivity();
        assertEquals(LogsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("pos", -1));
        assertTrue(next.getStringExtra("text").contains("Executed! Result:"));
    }

    private static RecyclerView strip(Activity activity) {
        return activity.findViewById(R.id.actions);
    }

    private static String stripText(Activity activity) {
        return screen(strip(activity));
    }

    @Test
    public void savedActionsStayAfterARestartAndCanBeDeletedOrSwipedWithUndo() throws Exception {
        login("secret");
        saveHosts(sshHost("one", "pw"), sshHost("two", "pw"));
        for (String command : new String[]{"echo a", "echo b", "echo c"}) {
            Activity actions = openActions(true);
            fill(actions, 0, 0, command);
            close(actions);
        }
        // the app's process ends; a new one reads actions.json
        AppRun.endProcess();
        ActionStack.INSTANCE.actions = null;
        assertTrue(new File(context().getFilesDir(), "actions.json").exists());
        // The person leaves the screen before its hosts and actions have loaded.
        Robolectric.buildActivity(ActionsActivity.class, new Intent(context(), ActionsActivity.class).putExtra("createNew", false))
                .setup().pause().stop().destroy();
        assertTrue(await(() -> HostsRepository.cachedModel != null));
        Thread.sleep(500);
        idle();
        Activity actions = openActions(false);
        assertTrue(await(() -> strip(actions).getAdapter() != null && strip(actions).getAdapter().getItemCount() == 3));
        String text = stripText(actions);
        assertTrue(text, text.contains("echo a") && text.contains("echo b") && text.contains("echo c"));
        assertEquals("echo a", ((EditText) row(actions, 0).findViewById(R.id.action_command)).getText().toString());

        // long press, Delete
        strip(actions).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.view_foreground).performLongClick();
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView items = menu.findViewById(R.id.list);
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 480, items.getMeasuredHeight());
        View delete = items.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        items.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, delete.getTop() + 5, 0));
        items.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, delete.getTop() + 5, 0));
        idle();
        assertTrue(await(() -> ActionStack.INSTANCE.size() == 2 && strip(actions).getAdapter().getItemCount() == 2));
        assertFalse(stripText(actions).contains("echo c"));

        // swipe the first one up, then undo
        app.ui.hosts.ActionsFragment fragment = (app.ui.hosts.ActionsFragment)
                ((androidx.fragment.app.FragmentActivity) actions).getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.onItemMoved(strip(actions).findViewHolderForAdapterPosition(0), androidx.recyclerview.widget.ItemTouchHelper.UP, 0);
        idle();
        assertEquals(1, ActionStack.INSTANCE.size());
        View undo = actions.getWindow().getDecorView().findViewById(R.id.snackbar_action);
        assertNotNull(undo);
        tap(undo);
        assertEquals(2, ActionStack.INSTANCE.size());
        assertTrue(await(() -> stripText(actions).contains("echo a")));

        // with every action swiped away, none comes back in a new process
        fragment.onItemMoved(strip(actions).findViewHolderForAdapterPosition(0), androidx.recyclerview.widget.ItemTouchHelper.UP, 0);
        idle();
        fragment.onItemMoved(strip(actions).findViewHolderForAdapterPosition(0), androidx.recyclerview.widget.ItemTouchHelper.UP, 0);
        idle();
        assertEquals(0, ActionStack.INSTANCE.size());
        close(actions);
        assertTrue(await(() -> !new File(context().getFilesDir(), "actions.json").exists()));
    }

    @Test
    public void theFreeVersionRunsAtMostFiveHosts() throws Exception {
        login("secret");
        Host[] hosts = new Host[6];
        for (int i = 0; i < hosts.length; i++) hosts[i] = sshHost("h" + i, "pw");
        saveHosts(hosts);
        HostsFragment ticked = tickedHosts();
        tap(ticked.headerBar.actionButton);
        Dialog locked = ShadowDialog.getLatestDialog();
        assertTrue(screen(locked.getWindow().getDecorView()).contains(context().getString(R.string.hosts_locked2)));
        assertEquals(0, ActionStack.INSTANCE.size());
        tap(locked.findViewById(R.id.button_positive));
        Intent next = shadowOf(ticked.requireActivity()).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("SubscriptionActivity")
                || next.getComponent().getClassName().endsWith("PurchasesActivity"));
    }
}
