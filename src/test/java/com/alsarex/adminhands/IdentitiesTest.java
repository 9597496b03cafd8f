package com.alsarex.adminhands;

import static com.alsarex.adminhands.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alsarex.adminhands.ui.activities.IdentitiesActivity;
import com.alsarex.adminhands.ui.activities.IdentityEditActivity;
import com.alsarex.adminhands.ui.activities.settings.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.billing2.IdentityXmlParser;
import app.filter.ElevatingTouchCallbackD;
import app.identity.Identity;
import app.identity.IdentityStore;
import app.ui.hosts.IdentitiesFragment;

@RunWith(RobolectricTestRunner.class)
public class IdentitiesTest {
    static final String KEY = pemKey(null);

    /** A new RSA private key in PEM, encrypted when a passphrase is given. */
    static String pemKey(String passphrase) {
        try {
            java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return pem(generator.generateKeyPair(), passphrase);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String pem(java.security.KeyPair pair, String passphrase) {
        try {
            java.io.StringWriter out = new java.io.StringWriter();
            try (org.bouncycastle.openssl.jcajce.JcaPEMWriter writer = new org.bouncycastle.openssl.jcajce.JcaPEMWriter(out)) {
                if (passphrase == null) {
                    writer.writeObject(pair.getPrivate());
                } else {
                    writer.writeObject(pair.getPrivate(),
                            new org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder("AES-128-CBC").build(passphrase.toCharArray()));
                }
            }
            return out.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void paste(Activity editor, String key) {
        tap(editor.findViewById(R.id.identityKey));
        tapMenuRow(1);
        Dialog paste = ShadowDialog.getLatestDialog();
        ((EditText) paste.findViewById(R.id.text_edit)).setText(key);
        tap(paste.findViewById(R.id.button_positive));
    }

    @After
    public void endProcess() {
        AppRun.endProcess();
    }

    private Activity openList() throws Exception {
        return openList("secret");
    }

    /** Logs in (the first start sets the master password) and opens the identities list as the drawer does. */
    private Activity openList(String password) throws Exception {
        Activity hosts = login(password);
        hosts.startActivity(new Intent(hosts, IdentitiesActivity.class));
        Activity list = follow(hosts);
        assertTrue(await(() -> IdentityStore.Instance.identities != null));
        idle();
        return list;
    }


    /** The list's rows, laid out on a 480x800 screen. */
    private static RecyclerView rows(Activity list) {
        RecyclerView rows = list.findViewById(R.id.identities);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return rows;
    }

    private Activity openEditor(Activity list) throws Exception {
        tap(list.findViewById(R.id.fab_add));
        Activity editor = follow(list);
        assertEquals(IdentityEditActivity.class, editor.getClass());
        return editor;
    }

    private static void save(Activity editor) throws Exception {
        tap(editor.findViewById(R.id.identityButtonSave));
        assertTrue(await(editor::isFinishing));
    }


    /**
     * The first identity's password as read with the given master password, or null where the
     * read fails. A wrong master password may still pass the padding check now and then, and
     * then yields garbage.
     */
    private static String passwordReadWith(File file, String master) {
        try {
            return IdentityXmlParser.parseIdentities(file, master).get(0).password;
        } catch (Exception e) {
            return null;
        }
    }

    private static void tapDialogButton(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    @Test
    public void addedIdentityIsListedAndStoredEncrypted() throws Exception {
        Activity list = openList();
        assertTrue(screen(list.getWindow().getDecorView()).contains("No identities yet"));
        Activity editor = openEditor(list);
        type(editor, R.id.identityAlias, "web server");
        type(editor, R.id.identityLogin, "deploy");
        type(editor, R.id.identityPassword, "hunter22");
        save(editor);

        File file = new File(context().getFilesDir(), "identities.xml");
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains("deploy"));
        assertFalse(xml.contains("hunter22"));
        assertNotEquals("read without the master password", "hunter22", passwordReadWith(file, "wrong"));

        // A new process reads the list back with the master password.
        AppRun.endProcess();
        Activity again = openList();
        String shown = screen(again.getWindow().getDecorView());
        assertTrue(shown, shown.contains("web server") && shown.contains("deploy"));
        assertEquals("hunter22", IdentityStore.Instance.identities.get(0).password);
    }

    @Test
    public void aNewMasterPasswordKeepsTheIdentitiesReadable() throws Exception {
        Activity editor = openEditor(openList());
        type(editor, R.id.identityAlias, "web server");
        type(editor, R.id.identityLogin, "deploy");
        type(editor, R.id.identityPassword, "hunter22");
        save(editor);

        // A new process changes the master password: Settings, Security, Change master password.
        AppRun.endProcess();
        Activity hosts = login("secret");
        hosts.startActivity(new Intent(hosts, SettingsActivity.class));
        Activity settings = follow(hosts);
        tapRow(settings.findViewById(R.id.list), 1);
        Activity security = follow(settings);
        tapRow(security.findViewById(R.id.list), 0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.text_edit)).setText("better");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_positive));
        assertTrue(await(() -> "The master password has been changed".equals(ShadowToast.getTextOfLatestToast())));

        File file = new File(context().getFilesDir(), "identities.xml");
        assertTrue(await(() -> "hunter22".equals(passwordReadWith(file, "better"))));
        assertNotEquals("read with the old master password", "hunter22", passwordReadWith(file, "secret"));
        AppRun.endProcess();
        Activity again = openList("better");
        assertTrue(screen(again.getWindow().getDecorView()).contains("web server"));
    }

    @Test
    public void pastedKeyIsKept() throws Exception {
        Activity editor = openEditor(openList());
        type(editor, R.id.identityLogin, "root");
        paste(editor, KEY);
        save(editor);
        Identity saved = IdentityStore.Instance.identities.get(0);
        assertEquals(KEY.trim() + "\n", saved.keyPair.privatePart);
        assertEquals("root", saved.login);
    }

    @Test
    public void keyFileIsReadIntoTheIdentity() throws Exception {
        File keyFile = new File(Environment.getExternalStorageDirectory(), "id_test");
        keyFile.getParentFile().mkdirs();
        Files.write(keyFile.toPath(), KEY.getBytes(StandardCharsets.UTF_8));
        Activity editor = openEditor(openList());
        type(editor, R.id.identityLogin, "admin");
        tap(editor.findViewById(R.id.identityKey));
        tapMenuRow(0);
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        int index = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (((File) files.getAdapter().getItem(i)).getName().equals("id_test")) index = i;
        }
        files.performItemClick(null, index, index);
        idle();
        assertEquals("id_test", ((EditText) editor.findViewById(R.id.identityKey)).getText().toString());
        save(editor);
        Identity saved = IdentityStore.Instance.identities.get(0);
        assertEquals(KEY, saved.keyPair.privatePart);
        assertEquals("id_test", saved.keyPair.privateName);
    }

    @Test
    public void editingChangesTheStoredIdentity() throws Exception {
        Activity list = openList();
        Activity editor = openEditor(list);
        type(editor, R.id.identityLogin, "first");
        save(editor);
        Activity list2 = openListAgain(list);
        RecyclerView rows = rows(list2);
        tap(rows.getChildAt(0).findViewById(R.id.view_foreground));
        Activity edit2 = follow(list2);
        assertEquals("first", ((EditText) edit2.findViewById(R.id.identityLogin)).getText().toString());
        type(edit2, R.id.identityLogin, "second");
        save(edit2);
        assertEquals(1, IdentityStore.Instance.identities.size());
        assertEquals("second", IdentityStore.Instance.identities.get(0).login);
    }

    /** Opens a fresh identities screen from the hosts screen. */
    private Activity openListAgain(Activity any) throws Exception {
        any.startActivity(new Intent(any, IdentitiesActivity.class));
        Activity list = follow(any);
        idle();
        return list;
    }

    @Test
    public void swipeRemovesWithUndoAndThePauseSaves() throws Exception {
        Activity list = openList();
        Activity editor = openEditor(list);
        type(editor, R.id.identityLogin, "gone");
        save(editor);
        Activity list2 = openListAgain(list);
        RecyclerView rows = rows(list2);
        IdentitiesFragment fragment = (IdentitiesFragment) ((androidx.fragment.app.FragmentActivity) list2).getSupportFragmentManager().findFragmentById(R.id.container);
        new ElevatingTouchCallbackD(0, ItemTouchHelper.LEFT, fragment).onSwiped(rows.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        idle();
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, IdentityStore.Instance.identities.size());
        // Undo puts it back.
        fragment.getView().findViewById(R.id.snackbar_action).performClick();
        idle();
        assertEquals(1, IdentityStore.Instance.identities.size());
        // Removed again and left: the pause saves the empty list.
        new ElevatingTouchCallbackD(0, ItemTouchHelper.LEFT, fragment).onSwiped(rows.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        idle();
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        leaveAndReturn();
        assertTrue(await(() -> {
            try {
                List<Identity> read = IdentityXmlParser.parseIdentities(new File(context().getFilesDir(), "identities.xml"), "secret");
                return read != null && read.isEmpty();
            } catch (Exception e) {
                return false;
            }
        }));

        // Of two rows, the first is swiped away; a long press on the other then deletes that one.
        for (String login : new String[]{"one", "two"}) {
            Activity add = openEditor(list2);
            type(add, R.id.identityLogin, login);
            save(add);
        }
        Activity list3 = openListAgain(list2);
        IdentitiesFragment fragment3 = (IdentitiesFragment) ((androidx.fragment.app.FragmentActivity) list3).getSupportFragmentManager().findFragmentById(R.id.container);
        new ElevatingTouchCallbackD(0, ItemTouchHelper.LEFT, fragment3).onSwiped(rows(list3).findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        idle();
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        rows(list3).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_foreground).performLongClick();
        idle();
        tapMenuRow(0);
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, IdentityStore.Instance.identities.size());
    }

    @Test
    public void keyPassphraseIsCheckedOnSave() throws Exception {
        String key = pemKey("right one");
        Activity editor = openEditor(openList());
        type(editor, R.id.identityLogin, "ops");
        paste(editor, key);
        type(editor, R.id.identityKeyPass, "wrong one");
        tap(editor.findViewById(R.id.identityButtonSave));
        assertFalse(editor.isFinishing());
        assertEquals("The key can't be opened with this passphrase", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(IdentityStore.Instance.identities.isEmpty());

        type(editor, R.id.identityKeyPass, "right one");
        save(editor);
        assertEquals("right one", IdentityStore.Instance.identities.get(0).keyPair.passPhrase);
    }

    @Test
    public void aFileThatIsNoKeyIsRefused() throws Exception {
        File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "shopping list\n".getBytes(StandardCharsets.UTF_8));
        Activity editor = openEditor(openList());
        tap(editor.findViewById(R.id.identityKey));
        tapMenuRow(0);
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (((File) files.getAdapter().getItem(i)).getName().equals("notes.txt")) {
                files.performItemClick(null, i, i);
            }
        }
        idle();
        assertEquals("This file is not a private key", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("", ((EditText) editor.findViewById(R.id.identityKey)).getText().toString());
    }

    /**
     * An identity with a key that has a passphrase signs in to an SSH server on 127.0.0.1 that
     * takes only that key: the host's SSH service takes the identity as the host editor's
     * identity spinner does, and the monitor screen connects with it.
     */
    @Test
    public void identityKeySignsInOverSsh() throws Exception {
        java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        java.security.KeyPair pair = generator.generateKeyPair();
        org.apache.sshd.server.SshServer sshd = org.apache.sshd.server.SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider());
        sshd.setPublickeyAuthenticator((user, key, session) -> "keyuser".equals(user) && key.equals(pair.getPublic()));
        sshd.setCommandFactory((channel, command) -> new org.apache.sshd.server.shell.ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel));
        sshd.start();
        try {
            Activity editor = openEditor(openList());
            type(editor, R.id.identityLogin, "keyuser");
            paste(editor, pem(pair, "open sesame"));
            type(editor, R.id.identityKeyPass, "open sesame");
            save(editor);
            Identity identity = IdentityStore.Instance.identities.get(0);

            app.model.service.SshServiceModel ssh = new app.model.service.SshServiceModel();
            ssh.login = identity.login;
            ssh.keyPair = identity.keyPair;
            app.model2.ServiceEntry entry = new app.model2.ServiceEntry();
            entry.selectedServiceName = "SSH";
            entry.port = String.valueOf(sshd.getPort());
            entry.settings = ssh;
            app.model2.Host host = new app.model2.Host();
            host.id = app.common.HostsRepository.nextId();
            host.hostName = "this machine";
            host.address = "127.0.0.1";
            host.services = new java.util.ArrayList<>(java.util.Collections.singletonList(entry));
            Activity monitor = org.robolectric.Robolectric.buildActivity(com.alsarex.adminhands.ui.activities.MonitorActivity.class,
                    new Intent(context(), com.alsarex.adminhands.ui.activities.MonitorActivity.class).putExtra("hostModel", host)).setup().get();
            String hostname = java.net.InetAddress.getLocalHost().getHostName();
            assertTrue(await(() -> ((android.widget.TextView) monitor.findViewById(R.id.monitor_data_hostname)).getText().toString().equals(hostname)));
            monitor.finish();
        } finally {
            sshd.stop(true);
        }
    }
}
