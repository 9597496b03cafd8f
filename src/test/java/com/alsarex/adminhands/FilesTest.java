package com.alsarex.adminhands;

import static com.alsarex.adminhands.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.action.ui.FileListAdapter;
import app.billing.ConnectionRegistry;
import app.billing.DirectoryListing;
import app.billing.TransferClient;
import app.common.HostsRepository;
import app.model.service.FtpService;
import app.model.service.SshServiceModel;
import app.model2.Host;
import app.model2.ServiceEntry;
import app.ui.hosts.FtpFragment;
import app.ui.hosts.HostsFragment;

import androidx.fragment.app.FragmentActivity;

import com.alsarex.adminhands.ui.activities.FileServersActivity;
import com.alsarex.adminhands.ui.activities.FilesActivity;

import me.syvavik.common.widgets.HeaderBar;
import me.syvavik.ftpbot.activities.FileEditorActivity;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The FTP/SFTP file browser against an FTP server and an SFTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FtpServer ftpServer;
    private int ftpPort;
    private SshServer sshd;
    private File root;
    private Activity hosts;

    @Before
    public void setUp() throws Exception {
        root = tmp.newFolder("home");
        Files.write(new File(root, "readme.txt").toPath(), "hello\n".getBytes(StandardCharsets.UTF_8));
        File sub = new File(root, "docs");
        sub.mkdir();
        Files.write(new File(sub, "a.txt").toPath(), "aaa".getBytes(StandardCharsets.UTF_8));

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setFile(tmp.newFile("users.properties"));
        BaseUser user = new BaseUser();
        user.setName("ftpuser");
        user.setPassword("pw");
        user.setHomeDirectory(root.getAbsolutePath());
        List<Authority> authorities = new ArrayList<>();
        authorities.add(new WritePermission());
        user.setAuthorities(authorities);
        factory.setUserManager(users.createUserManager());
        factory.getUserManager().save(user);
        // Apache FtpServer has no SITE CHMOD; the test server applies it to the file on disk.
        CommandFactoryFactory commands = new CommandFactoryFactory();
        commands.addCommand("SITE_CHMOD", (session, context, request) -> {
            String[] args = request.getArgument().split(" ", 3);
            File file = (File) session.getFileSystemView().getFile(args[2]).getPhysicalFile();
            Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString(rwx(Integer.parseInt(args[1], 8))));
            session.write(new DefaultFtpReply(200, "SITE CHMOD command successful."));
        });
        factory.setCommandFactory(commands.createCommandFactory());
        ftpServer = factory.createServer();
        ftpServer.start();
        ftpPort = ((DefaultFtpServer) ftpServer).getListener("default").getPort();

        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((u, p, session) -> "sftpuser".equals(u) && "pw".equals(p));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        sshd.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel));
        sshd.start();

        hosts = login("secret");
    }

    private static String rwx(int mode) {
        StringBuilder out = new StringBuilder();
        for (int i = 8; i >= 0; i--) {
            out.append((mode & (1 << i)) == 0 ? '-' : "rwx".charAt((8 - i) % 3));
        }
        return out.toString();
    }

    private static android.app.Application application() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        for (TransferClient client : new ArrayList<>(ConnectionRegistry.connections)) {
            client.disconnect();
        }
        ConnectionRegistry.connections.clear();
        AppRun.endProcess();
        ftpServer.stop();
        sshd.stop(true);
    }

    private Host ftpHost(String password) {
        FtpService ftp = new FtpService();
        ftp.login = "ftpuser";
        ftp.password = password;
        ftp.passiveMode = true;
        return host("FTP", String.valueOf(ftpPort), ftp);
    }

    private Host sftpHost(String password) {
        SshServiceModel ssh = new SshServiceModel();
        ssh.login = "sftpuser";
        ssh.password = password;
        return host("SSH", String.valueOf(sshd.getPort()), ssh);
    }

    private Host host(String name, String port, app.model.service.ServiceSettings settings) {
        ServiceEntry entry = new ServiceEntry();
        entry.selectedServiceName = name;
        entry.port = port;
        entry.settings = settings;
        Host host = new Host();
        host.id = HostsRepository.nextId();
        host.hostName = "this machine";
        host.address = "127.0.0.1";
        host.services = new ArrayList<>(Collections.singletonList(entry));
        return host;
    }

    /** Shows the host on the hosts screen, taps it and picks FTP or SFTP in its connect menu. */
    private FilesActivity open(Host host, boolean sftp) throws Exception {
        HostsFragment list = (HostsFragment) ((FragmentActivity) hosts).getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(await(() -> list.hostsAdapter != null));
        app.model2.HostGroup group = list.hostsAdapter.groups.get(0);
        if (!group.hosts.contains(host)) {
            group.hosts.add(host);
            list.hostsAdapter.notifyDataSetChanged();
        }
        list.hostsList.expandGroup(0);
        idle();
        shadowOf(list.hostsList).performItemClick(1 + group.hosts.indexOf(host));
        idle();
        // An SSH host offers SSH terminal, SFTP files, Monitor; an FTP host FTP files.
        tapMenuRow(sftp ? 1 : 0);
        return (FilesActivity) follow(hosts);
    }

    /** The row that shows the file, laid out as on a phone screen. */
    private static View row(FilesActivity files, String name) {
        RecyclerView list = files.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.name)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError(name + " is not shown");
    }

    /** Taps a file's row and then the entry of the menu that opens. */
    private static void fileMenu(FilesActivity files, String name, int entry) {
        tap(row(files, name).findViewById(R.id.text_info));
        tapMenuRow(entry);
    }

    /** Long-presses a row (a folder's menu) and taps the entry. */
    private static void rowMenu(FilesActivity files, String name, int entry) {
        row(files, name).findViewById(R.id.text_info).performLongClick();
        idle();
        tapMenuRow(entry);
    }

    /** Types into the latest input dialog and presses OK. */
    private static void answer(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.text_edit)).setText(text);
        tap(dialog.findViewById(R.id.button_positive));
    }

    private static FtpFragment fragment(FilesActivity activity) {
        return activity.fragment;
    }

    private static List<String> names(FilesActivity activity) {
        List<String> names = new ArrayList<>();
        FileListAdapter adapter = fragment(activity).adapter;
        if (adapter != null) {
            for (DirectoryListing.FileEntry entry : adapter.files) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    private static boolean listed(FilesActivity activity, String name) {
        return fragment(activity).recyclerView.getVisibility() == View.VISIBLE && names(activity).contains(name);
    }

    /** The activity the browser started for a result, once it has (10 s at most). */
    private static Intent startedForResult(Activity from, String className) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next;
            while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null && className.equals(next.intent.getComponent().getClassName())) {
                    found[0] = next.intent;
                    return true;
                }
            }
            return false;
        });
        assertNotNull(className + " was not started", found[0]);
        return found[0];
    }

    /** What the latest dialog shows, or "" when none is open. */
    private static String dialogText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : screen(dialog.getWindow().getDecorView());
    }

    private void browse(boolean sftp, Host host) throws Exception {
        FilesActivity files = open(host, sftp);
        assertTrue(dialogText(), await(() -> listed(files, "readme.txt") && listed(files, "docs")));
        if (sftp) {
            // The owner comes from the server's long name, as a name rather than a uid.
            String owner = Files.getOwner(new File(root, "readme.txt").toPath()).getName();
            String shown = ((TextView) row(files, "readme.txt").findViewById(R.id.user_group)).getText().toString();
            assertTrue(shown, shown.startsWith(owner + ":"));
        }

        fragment(files).changeDirectory("docs");
        assertTrue(await(() -> listed(files, "a.txt")));
        String path = ((TextView) files.findViewById(R.id.path)).getText().toString();
        assertTrue(path, path.endsWith("docs"));

        tap(files.findViewById(R.id.action_back));
        assertTrue(await(() -> listed(files, "readme.txt")));

        Files.write(new File(root, "new.txt").toPath(), "n".getBytes(StandardCharsets.UTF_8));
        tap(files.findViewById(R.id.action_refresh));
        assertTrue(await(() -> listed(files, "new.txt")));
    }

    private void wrongPassword(boolean sftp, Host host) throws Exception {
        FilesActivity files = open(host, sftp);
        assertTrue(await(() -> !dialogText().isEmpty()));
        assertTrue(dialogText(), dialogText().toLowerCase().contains("auth"));
        assertTrue(names(files).isEmpty());
    }

    @Test
    public void ftpWrongPasswordShowsTheErrorAndNoListing() throws Exception {
        wrongPassword(false, ftpHost("bad"));
    }

    @Test
    public void sftpWrongPasswordShowsTheErrorAndNoListing() throws Exception {
        wrongPassword(true, sftpHost("bad"));
    }

    /** More menu: create a folder; file menu: rename; folder menu: delete with its contents. */
    private void createRenameDelete(boolean sftp, Host host) throws Exception {
        FilesActivity files = open(host, sftp);
        assertTrue(await(() -> listed(files, "readme.txt")));

        tap(files.findViewById(R.id.action_more));
        tapMenuRow(5);
        answer("made");
        assertTrue(await(() -> listed(files, "made")));
        assertTrue(new File(root, "made").isDirectory());

        fileMenu(files, "readme.txt", sftp ? 6 : 4);
        answer("renamed.txt");
        assertTrue(await(() -> listed(files, "renamed.txt") && !names(files).contains("readme.txt")));
        assertTrue(new File(root, "renamed.txt").isFile());

        rowMenu(files, "docs", sftp ? 5 : 3);
        assertTrue(dialogText(), await(() -> !new File(root, "docs").exists()));
        assertTrue(await(() -> listed(files, "made") && !names(files).contains("docs")));
    }

    @Test
    public void ftpCreatesRenamesAndDeletes() throws Exception {
        createRenameDelete(false, ftpHost("pw"));
    }

    /** The service's keep-alive, sent between and beside the commands: each command keeps its own reply. */
    @Test
    public void ftpKeepAlivesBesideTheCommandsTakeNoReply() throws Exception {
        Thread keepAlive = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (TransferClient transport : ConnectionRegistry.connections.toArray(new TransferClient[0])) {
                    transport.sendKeepAlive();
                }
            }
        });
        keepAlive.start();
        try {
            createRenameDelete(false, ftpHost("pw"));
        } finally {
            keepAlive.interrupt();
            keepAlive.join();
        }
    }

    @Test
    public void sftpCreatesRenamesAndDeletes() throws Exception {
        createRenameDelete(true, sftpHost("pw"));
    }

    /** File menu "Permissions": the octal mode typed in the dialog is set on the server. */
    private void chmod(boolean sftp, Host host) throws Exception {
        FilesActivity files = open(host, sftp);
        assertTrue(await(() -> listed(files, "readme.txt")));
        fileMenu(files, "readme.txt", 3);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.inputDialogFilePermission)).setText("640");
        tap(dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE));
        File readme = new File(root, "readme.txt");
        assertTrue(await(() -> rwx(0640).equals(perms(readme))));
        assertTrue(await(() -> fragment(files).recyclerView.getVisibility() == View.VISIBLE));
    }

    private static String perms(File file) {
        try {
            return PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
        } catch (java.io.IOException e) {
            return e.toString();
        }
    }

    @Test
    public void ftpChmodChangesTheRemoteMode() throws Exception {
        chmod(false, ftpHost("pw"));
    }

    @Test
    public void sftpChmodChangesTheRemoteMode() throws Exception {
        chmod(true, sftpHost("pw"));
    }

    /** File menu "Edit": downloaded, shown in the editor, saved back to the server. */
    private void edit(boolean sftp, Host host) throws Exception {
        FilesActivity files = open(host, sftp);
        assertTrue(await(() -> listed(files, "readme.txt")));
        fileMenu(files, "readme.txt", 1);
        Intent next = startedForResult(files, FileEditorActivity.class.getName());
        FileEditorActivity editor = Robolectric.buildActivity(FileEditorActivity.class, next).setup().get();
        assertEquals("hello\n", ((TextView) editor.findViewById(R.id.text)).getText().toString());
        type(editor, R.id.text, "changed on the phone\n");
        tap(((HeaderBar) editor.findViewById(R.id.header)).actionButton);
        File readme = new File(root, "readme.txt");
        assertTrue(await(() -> "changed on the phone\n".equals(read(readme))));
        assertFalse(new File(root, "readme.txt.tmpXx8").exists());
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return e.toString();
        }
    }

    @Test
    public void ftpEditSavesTheChangeOnTheServer() throws Exception {
        edit(false, ftpHost("pw"));
    }

    @Test
    public void sftpEditSavesTheChangeOnTheServer() throws Exception {
        edit(true, sftpHost("pw"));
    }

    @Test
    public void quickSshStaysPremium() throws Exception {
        FilesActivity files = open(sftpHost("pw"), true);
        assertTrue(await(() -> listed(files, "readme.txt")));
        View quickSsh = files.findViewById(R.id.quick_ssh);
        assertEquals(View.VISIBLE, quickSsh.getVisibility());
        tap(quickSsh);
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("Quick SSH"));
        assertNull(shadowOf(files).getNextStartedActivity());
    }

    /** The "File servers" list shows the open sessions; a tap reopens one; a swipe closes it. */
    @Test
    public void fileServersListReopensAndClosesSessions() throws Exception {
        Host host = ftpHost("pw");
        FilesActivity files = open(host, false);
        assertTrue(await(() -> listed(files, "readme.txt")));
        tap(files.findViewById(R.id.header).findViewById(R.id.button_back));
        assertTrue(files.isFinishing());
        assertEquals(1, ConnectionRegistry.connections.size());

        // The host is one of the saved hosts, as when it was opened from the hosts screen.
        app.model2.HostGroup group = new app.model2.HostGroup();
        group.name = "servers";
        group.hosts.add(host);
        HostsRepository.cachedModel = new app.model2.GroupList(new ArrayList<>(Collections.singletonList(group)));
        // The hosts screen's drawer entry "File servers".
        HostsFragment drawer = (HostsFragment) ((FragmentActivity) hosts).getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(R.string.menu_file_servers, drawer.menuAdapter.getItem(2).getTitle());
        drawer.menuAdapter.getItem(2).getOnClickListener().onClick(null);
        Activity servers = follow(hosts);
        assertTrue(servers instanceof FileServersActivity);
        idle();
        RecyclerView list = servers.findViewById(R.id.terminals);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        assertEquals(1, list.getChildCount());
        assertTrue(screen(list), screen(list).contains("FTP"));

        tap(list.getChildAt(0).findViewById(R.id.view_foreground));
        FilesActivity reopened = (FilesActivity) follow(servers);
        assertTrue(await(() -> listed(reopened, "readme.txt")));
        assertSame(ConnectionRegistry.connections.get(0), fragment(reopened).transport);
        assertEquals(1, ConnectionRegistry.connections.size());

        app.ui.hosts.FileServersFragment fragment = (app.ui.hosts.FileServersFragment)
                ((androidx.fragment.app.FragmentActivity) servers).getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.onItemMoved(list.findViewHolderForAdapterPosition(0), 4, 0);
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        tap(ask.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE));
        assertTrue(ConnectionRegistry.connections.isEmpty());
        assertEquals(View.VISIBLE, servers.findViewById(R.id.empty_view).getVisibility());
    }

    /** More menu: sort by size, change the view, show/hide hidden files, the session log. */
    private void sortViewHiddenLog(boolean sftp, Host host, String logLine) throws Exception {
        Files.write(new File(root, "big.bin").toPath(), new byte[5000]);
        Files.write(new File(root, ".hidden").toPath(), "h".getBytes(StandardCharsets.UTF_8));
        FilesActivity files = open(host, sftp);
        assertTrue(await(() -> listed(files, "readme.txt")));

        tap(files.findViewById(R.id.action_more));
        tapMenuRow(2);
        tapMenuRow(2);
        List<String> sorted = names(files);
        assertEquals("docs", sorted.get(0));
        assertTrue(sorted.toString(), sorted.indexOf("big.bin") < sorted.indexOf("readme.txt"));

        assertEquals(View.VISIBLE, row(files, "readme.txt").findViewById(R.id.user_group).getVisibility());
        tap(files.findViewById(R.id.action_more));
        tapMenuRow(4);
        assertEquals(2, fragment(files).adapter.viewMode);
        assertNotEquals(View.VISIBLE, row(files, "readme.txt").findViewById(R.id.user_group).getVisibility());

        boolean shown = fragment(files).transport.getShowHidden();
        assertEquals(shown, names(files).contains(".hidden"));
        tap(files.findViewById(R.id.action_more));
        tapMenuRow(6);
        assertTrue(await(() -> listed(files, "readme.txt") && names(files).contains(".hidden") != shown));

        tap(files.findViewById(R.id.action_more));
        tapMenuRow(3);
        Intent logs = startedForResult(files, "com.alsarex.adminhands.ui.activities.LogsActivity");
        assertTrue(logs.getStringExtra("text"), logs.getStringExtra("text").contains(logLine));
    }

    @Test
    public void ftpSortsChangesViewShowsHiddenAndLog() throws Exception {
        sortViewHiddenLog(false, ftpHost("pw"), "230 User logged in");
    }

    @Test
    public void sftpSortsChangesViewShowsHiddenAndLog() throws Exception {
        sortViewHiddenLog(true, sftpHost("pw"), "Authorizing as sftpuser.");
    }

    /** Taps a row of the app's own file chooser (row 0 picks the folder shown, in folder mode). */
    private static void chooserRow(String name) {
        android.widget.ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            File file = (File) list.getAdapter().getItem(i);
            if (name == null ? i == 0 : file.getName().equals(name)) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(name + " is not in the chooser");
    }

    /** File menu "Download" on a file and folder menu "Download" on a folder, into a local folder. */
    private FilesActivity download(boolean sftp, Host host) throws Exception {
        shadowOf(application()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        File local = android.os.Environment.getExternalStorageDirectory();
        FilesActivity files = open(host, sftp);
        assertTrue(await(() -> listed(files, "readme.txt")));

        fileMenu(files, "readme.txt", 2);
        chooserRow(null);
        assertTrue(await(() -> "hello\n".equals(read(new File(local, "readme.txt")))));

        assertTrue(await(() -> fragment(files).loadDialog == null && !fragment(files).isTerminalBusy()));
        rowMenu(files, "docs", 0);
        chooserRow(null);
        assertTrue(await(() -> "aaa".equals(read(new File(local, "docs/a.txt")))));
        return files;
    }

    @Test
    public void ftpDownloadsAFileAndAFolder() throws Exception {
        FilesActivity files = download(false, ftpHost("pw"));

        // File menu "Open": the other app gets the downloaded file through the app's FileProvider.
        assertTrue(await(() -> fragment(files).loadDialog == null && !fragment(files).isTerminalBusy()));
        fileMenu(files, "readme.txt", 0);
        Intent[] chooser = new Intent[1];
        assertTrue(await(() -> (chooser[0] = shadowOf(files).getNextStartedActivity()) != null));
        android.net.Uri uri = chooser[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData();
        assertEquals("content", uri.getScheme());
        assertEquals("hello\n", new String(application().getContentResolver().openInputStream(uri).readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void sftpDownloadsAFileAndAFolder() throws Exception {
        download(true, sftpHost("pw"));
    }

    /** More menu "Upload file" and "Upload folder", from the app's own chooser. */
    private void upload(boolean sftp, Host host) throws Exception {
        shadowOf(application()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        File local = android.os.Environment.getExternalStorageDirectory();
        local.mkdirs();
        Files.write(new File(local, "up.txt").toPath(), "up".getBytes(StandardCharsets.UTF_8));
        File folder = new File(local, "photos.folder");
        new File(folder, "inner").mkdirs();
        Files.write(new File(folder, "inner/p.txt").toPath(), "pp".getBytes(StandardCharsets.UTF_8));
        FilesActivity files = open(host, sftp);
        assertTrue(await(() -> listed(files, "readme.txt")));

        tap(files.findViewById(R.id.action_more));
        tapMenuRow(0);
        chooserRow("up.txt");
        assertTrue(await(() -> "up".equals(read(new File(root, "up.txt")))));
        assertTrue(await(() -> listed(files, "up.txt")));

        assertTrue(await(() -> fragment(files).loadDialog == null && !fragment(files).isTerminalBusy()));
        tap(files.findViewById(R.id.action_more));
        tapMenuRow(1);
        chooserRow("photos.folder");
        chooserRow(null);
        assertTrue(await(() -> "pp".equals(read(new File(root, "photos.folder/inner/p.txt")))));
    }

    @Test
    public void ftpUploadsAFileAndAFolder() throws Exception {
        upload(false, ftpHost("pw"));
    }

    @Test
    public void sftpUploadsAFileAndAFolder() throws Exception {
        upload(true, sftpHost("pw"));
    }

    /** SFTP file menu "Owner" and "Group": the typed uid and gid are set on the server. */
    @Test
    public void sftpChownAndChgrpChangeTheRemoteOwner() throws Exception {
        FilesActivity files = open(sftpHost("pw"), true);
        assertTrue(await(() -> listed(files, "readme.txt")));
        java.nio.file.Path readme = new File(root, "readme.txt").toPath();

        fileMenu(files, "readme.txt", 4);
        androidx.appcompat.app.AlertDialog owner = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) owner.findViewById(R.id.ownerTextView)).setText("1234");
        tap(owner.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE));
        assertTrue(await(() -> Integer.valueOf(1234).equals(attribute(readme, "unix:uid"))));
        assertTrue(await(() -> listed(files, "readme.txt")));

        fileMenu(files, "readme.txt", 5);
        androidx.appcompat.app.AlertDialog group = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) group.findViewById(R.id.ownerTextView)).setText("4321");
        tap(group.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE));
        assertTrue(await(() -> Integer.valueOf(4321).equals(attribute(readme, "unix:gid"))));
    }

    private static Object attribute(java.nio.file.Path path, String name) {
        try {
            return Files.getAttribute(path, name);
        } catch (java.io.IOException e) {
            return e;
        }
    }

    /** "Close all sessions" from the service's notification closes the browser and its session. */
    @Test
    public void closeAllSessionsClosesTheBrowser() throws Exception {
        FilesActivity files = open(ftpHost("pw"), false);
        assertTrue(await(() -> listed(files, "readme.txt")));
        AppRun.terminalService.get().onStartCommand(new Intent().putExtra("stop_the_service", true), 0, 1);
        idle();
        assertTrue(files.isFinishing());
        assertTrue(ConnectionRegistry.connections.isEmpty());
    }

    /** The transfer notification reopens the browser on its open session (from_service). */
    @Test
    public void theNotificationReopensTheSession() throws Exception {
        Host host = ftpHost("pw");
        FilesActivity files = open(host, false);
        assertTrue(await(() -> listed(files, "readme.txt")));
        app.model2.HostGroup group = new app.model2.HostGroup();
        group.hosts.add(host);
        HostsRepository.cachedModel = new app.model2.GroupList(new ArrayList<>(Collections.singletonList(group)));
        long id = fragment(files).transport.getUniqueId();
        Intent fromService = new Intent(context(), FilesActivity.class).putExtra("from_service", true).putExtra("transport_id", id);
        FilesActivity reopened = Robolectric.buildActivity(FilesActivity.class, fromService).setup().get();
        assertTrue(await(() -> listed(reopened, "readme.txt")));
        assertSame(fragment(files).transport, fragment(reopened).transport);
    }

    /** SFTP with a key whose passphrase is wrong: the passphrase is asked again, then it lists. */
    @Test
    public void sftpKeyWithAWrongPassphraseAsksAgain() throws Exception {
        File key = new File(tmp.getRoot(), "id_rsa");
        Process keygen = new ProcessBuilder("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-m", "PEM", "-N", "right", "-f", key.getPath()).start();
        assertEquals(0, keygen.waitFor());
        sshd.setPublickeyAuthenticator(org.apache.sshd.server.auth.pubkey.AcceptAllPublickeyAuthenticator.INSTANCE);
        Host host = sftpHost("");
        SshServiceModel ssh = (SshServiceModel) host.services.get(0).settings;
        ssh.keyPair = new app.billing.Credentials2("id_rsa", read(key), "", "", "wrong");
        FilesActivity files = open(host, true);
        assertTrue(await(() -> dialogText().contains(files.getString(R.string.ftp_key_password_incorrect))));
        answer("right");
        assertTrue(dialogText(), await(() -> listed(files, "readme.txt")));
    }

    /** The bulk menu acts on the checked rows: permissions, then delete. */
    @Test
    public void bulkMenuActsOnTheCheckedRows() throws Exception {
        Files.write(new File(root, "b.txt").toPath(), "b".getBytes(StandardCharsets.UTF_8));
        FilesActivity files = open(sftpHost("pw"), true);
        assertTrue(await(() -> listed(files, "readme.txt") && listed(files, "b.txt")));
        tap(row(files, "readme.txt").findViewById(R.id.check));
        tap(row(files, "b.txt").findViewById(R.id.check));

        tap(files.findViewById(R.id.action_bulk));
        tapMenuRow(1);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.inputDialogFilePermission)).setText("600");
        tap(dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE));
        assertTrue(await(() -> rwx(0600).equals(perms(new File(root, "readme.txt"))) && rwx(0600).equals(perms(new File(root, "b.txt")))));
        assertTrue(await(() -> listed(files, "b.txt")));

        tap(row(files, "readme.txt").findViewById(R.id.check));
        tap(row(files, "b.txt").findViewById(R.id.check));
        tap(files.findViewById(R.id.action_bulk));
        tapMenuRow(2);
        assertTrue(await(() -> !new File(root, "readme.txt").exists() && !new File(root, "b.txt").exists()));
        assertTrue(new File(root, "docs").exists());
    }

    @Test
    public void ftpListsOpensGoesBackAndRefreshes() throws Exception {
        browse(false, ftpHost("pw"));
    }

    @Test
    public void sftpListsOpensGoesBackAndRefreshes() throws Exception {
        browse(true, sftpHost("pw"));
    }
}
