package com.alsarex.adminhands;

import static com.alsarex.adminhands.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.common.HostsRepository;
import app.model.service.FtpService;
import app.model.service.SshServiceModel;
import app.model.service.TelnetService;
import app.model2.Host;
import app.model2.HostGroup;
import app.model2.ServiceEntry;
import app.ui.hosts.HostsFragment;

import com.alsarex.adminhands.ui.activities.HostEditActivity;
import com.alsarex.adminhands.ui.activities.SubscriptionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HostsTest {
    @After
    public void endProcess() {
        AppRun.endProcess();
    }

    private static HostsFragment hostsOf(Activity activity) {
        return (HostsFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Logs in as the first start does and returns the hosts screen's fragment. */
    private static HostsFragment login() throws Exception {
        HostsFragment hosts = hostsOf(AppRun.login("secret"));
        assertTrue(await(() -> hosts.hostsAdapter != null));
        return hosts;
    }

    private static Host host(String name, String address, ServiceEntry... services) {
        Host host = new Host();
        host.id = HostsRepository.nextId();
        host.hostName = name;
        host.address = address;
        host.services = new ArrayList<>(Arrays.asList(services));
        return host;
    }

    private static ServiceEntry service(String name, app.model.service.ServiceSettings settings) {
        ServiceEntry entry = new ServiceEntry();
        entry.selectedServiceName = name;
        entry.settings = settings;
        return entry;
    }

    private static void show(HostsFragment hosts, Host... added) {
        HostGroup group = hosts.hostsAdapter.groups.get(0);
        group.hosts.addAll(Arrays.asList(added));
        hosts.hostsAdapter.notifyDataSetChanged();
        hosts.hostsList.expandGroup(0);
        idle();
    }

    private static String shown(HostsFragment hosts) {
        return screen(hosts.requireView());
    }

    private static void longPress(HostsFragment hosts, int flatPosition) {
        ExpandableListView list = hosts.hostsList;
        list.getOnItemLongClickListener().onItemLongClick(list, null, flatPosition, list.getItemIdAtPosition(flatPosition));
        idle();
    }

    private static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private static void typeInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView input = dialog.findViewById(R.id.inputDialog) != null ? dialog.findViewById(R.id.inputDialog) : dialog.findViewById(R.id.text_edit);
        input.setText(text);
    }

    @Test
    public void listShowsTheSavedHostsAndKeepsTheExpandedGroups() throws Exception {
        HostsFragment hosts = login();
        assertTrue(shown(hosts).contains("Default"));
        assertFalse(shown(hosts).contains("Example"));
        hosts.hostsList.expandGroup(0);
        idle();
        assertTrue(shown(hosts).contains("Example"));

        leaveAndReturn();
        AppRun.endProcess();
        HostsFragment again = hostsOf(AppRun.login("secret"));
        assertTrue(await(() -> again.hostsAdapter != null));
        assertTrue(shown(again).contains("Example"));
    }

    @Test
    public void groupsAreAddedRenamedCopiedAndDeleted() throws Exception {
        HostsFragment hosts = login();
        tap(hosts.addButton);
        tap(hosts.addGroupButton);
        typeInDialog("Work");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Work", hosts.hostsAdapter.groups.get(1).name);

        longPress(hosts, 1);
        tapMenuRow(0);
        typeInDialog("Office");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_positive));
        assertEquals("Office", hosts.hostsAdapter.groups.get(1).name);

        longPress(hosts, 0);
        tapMenuRow(2);
        assertEquals(3, hosts.hostsAdapter.groups.size());
        assertEquals("Example", hosts.hostsAdapter.groups.get(2).hosts.get(0).hostName);
        assertNotEquals(hosts.hostsAdapter.groups.get(0).hosts.get(0).id, hosts.hostsAdapter.groups.get(2).hosts.get(0).id);

        longPress(hosts, 1);
        tapMenuRow(1);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, hosts.hostsAdapter.groups.size());
        assertFalse(shown(hosts).contains("Office"));
    }

    @Test
    public void hostIsAddedWithItsServicesAndAnEmptyAddressIsRefused() throws Exception {
        HostsFragment hosts = login();
        tap(hosts.addButton);
        tap(hosts.addHostButton);
        Activity editor = follow(hosts.requireActivity());
        assertEquals(HostEditActivity.class, editor.getClass());
        assertTrue(await(() -> ((Spinner) editor.findViewById(R.id.spinner_protocol)).getAdapter() != null));

        tap(editor.findViewById(R.id.button_action));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(editor.isFinishing());

        type(editor, R.id.edit_name, "db");
        type(editor, R.id.edit_address, "10.0.0.5");
        Spinner protocols = editor.findViewById(R.id.spinner_protocol);
        protocols.setSelection(1);
        idle();
        type(editor, R.id.edit_ssh_login, "admin");
        type(editor, R.id.edit_ssh_password, "pw");
        protocols.setSelection(3);
        idle();
        type(editor, R.id.edit_ftp_port, "2121");
        tap(editor.findViewById(R.id.edit_is_status_update_telnet));
        type(editor, R.id.edit_status_update_telnet_port, "2323");
        tap(editor.findViewById(R.id.button_action));
        assertTrue(await(editor::isFinishing));

        Host saved = HostsRepository.cachedModel.groups.get(0).hosts.get(1);
        assertEquals("db", saved.hostName);
        assertEquals(2, saved.services.size());
        SshServiceModel ssh = (SshServiceModel) saved.findService(SshServiceModel.class).settings;
        assertEquals("admin", ssh.login);
        assertEquals("pw", ssh.password);
        assertEquals("2121", saved.findService(FtpService.class).port);
        assertNull(saved.findService(TelnetService.class));

        // Saving it again from the editor keeps its telnet status check.
        back();
        hosts.hostsList.expandGroup(0);
        idle();
        longPress(hosts, 2);
        tapMenuRow(1);
        Activity again = follow(hosts.requireActivity());
        assertTrue(await(() -> ((TextView) again.findViewById(R.id.edit_name)).getText().length() > 0));
        tap(again.findViewById(R.id.button_action));
        assertTrue(await(again::isFinishing));
        Host resaved = HostsRepository.cachedModel.groups.get(0).hosts.get(1);
        assertTrue(resaved.statusUpdateTelnet);
        assertEquals("2323", resaved.telnetPort);
    }

    @Test
    public void cancelledEditLeavesTheHostUnchanged() throws Exception {
        HostsFragment hosts = login();
        show(hosts, host("web", "10.0.0.7"));
        longPress(hosts, 2);
        tapMenuRow(1);
        Activity editor = follow(hosts.requireActivity());
        assertTrue(await(() -> ((TextView) editor.findViewById(R.id.edit_name)).getText().length() > 0));
        type(editor, R.id.edit_name, "changed");
        editor.onBackPressed();
        idle();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(editor.isFinishing());
        assertEquals("web", hosts.hostsAdapter.groups.get(0).hosts.get(1).hostName);
    }

    @Test
    public void hostIsMovedCopiedAndDeletedFromItsMenu() throws Exception {
        HostsFragment hosts = login();
        tap(hosts.addButton);
        tap(hosts.addGroupButton);
        typeInDialog("Work");
        answer(DialogInterface.BUTTON_POSITIVE);
        HostGroup work = hosts.hostsAdapter.groups.get(1);
        show(hosts, host("web", "10.0.0.7", service("SSH", new SshServiceModel())));

        longPress(hosts, 2);
        tapMenuRow(4);
        Spinner groups = ShadowDialog.getLatestDialog().findViewById(R.id.spinner);
        assertEquals("Work", groups.getAdapter().getItem(1));
        groups.setSelection(1);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_positive));
        assertEquals("web", work.hosts.get(0).hostName);
        assertNotSame(hosts.hostsAdapter.groups.get(0).hosts.get(1), work.hosts.get(0));

        longPress(hosts, 2);
        tapMenuRow(3);
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinner)).setSelection(1);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_positive));
        assertEquals(1, hosts.hostsAdapter.groups.get(0).hosts.size());
        assertEquals(2, work.hosts.size());

        longPress(hosts, 1);
        tapMenuRow(2);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(hosts.hostsAdapter.groups.get(0).hosts.isEmpty());
    }

    @Test
    public void checkedHostsAndGroupsAreDeleted() throws Exception {
        HostsFragment hosts = login();
        show(hosts, host("web", "10.0.0.7"), host("db", "10.0.0.8"));
        ((CheckBox) hosts.hostsList.getChildAt(2).findViewById(R.id.check)).performClick();
        idle();
        assertTrue(hosts.deleteButton.isShown());
        tap(hosts.deleteButton);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_positive));
        assertEquals(2, hosts.hostsAdapter.groups.get(0).hosts.size());
        assertFalse(shown(hosts).contains("web"));

        ((CheckBox) hosts.hostsList.getChildAt(0).findViewById(R.id.check)).performClick();
        tap(hosts.deleteButton);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_positive));
        assertTrue(hosts.hostsAdapter.groups.isEmpty());
    }

    @Test
    public void pingColoursEachHostByItsPort() throws Exception {
        HostsFragment hosts = login();
        try (ServerSocket open = new ServerSocket(0); ServerSocket closed = new ServerSocket(0)) {
            int closedPort = closed.getLocalPort();
            closed.close();
            Host up = host("up", "127.0.0.1");
            up.statusUpdateTelnet = true;
            up.telnetPort = String.valueOf(open.getLocalPort());
            Host down = host("down", "127.0.0.1");
            down.statusUpdateTelnet = true;
            down.telnetPort = String.valueOf(closedPort);
            show(hosts, up, down);
            tap(hosts.requireView().findViewById(R.id.fab_update));
            assertTrue(await(() -> up.index == 2 && down.index == 3));
        }
    }

    @Test
    public void tappedHostOffersTheServicesItHas() throws Exception {
        HostsFragment hosts = login();
        show(hosts, host("db", "10.0.0.5", service("SSH", new SshServiceModel()), service("FTP", new FtpService())));
        shadowOf(hosts.hostsList).performItemClick(2);
        idle();
        String menu = screen(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(menu, menu.contains("SSH terminal") && menu.contains("FTP files") && menu.contains("SFTP files") && menu.contains("Monitor"));
        assertFalse(menu.contains("Telnet"));
    }

    @Test
    public void sixthHostNeedsThePurchase() throws Exception {
        HostsFragment hosts = login();
        show(hosts, host("2", "a"), host("3", "b"), host("4", "c"), host("5", "d"), host("6", "e", service("SSH", new SshServiceModel())));
        tap(hosts.addButton);
        tap(hosts.addHostButton);
        assertNotEquals(HostEditActivity.class.getName(), nextStartedClass(hosts.requireActivity()));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SubscriptionActivity.class.getName(), nextStartedClass(hosts.requireActivity()));

        shadowOf(hosts.hostsList).performItemClick(6);
        idle();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_positive));
        assertEquals(SubscriptionActivity.class.getName(), nextStartedClass(hosts.requireActivity()));
    }

    @Test
    public void firstLoginShowsTheHintsATapAtATime() throws Exception {
        Activity login = start();
        type(login, R.id.password_edit, "secret");
        tap(login.findViewById(R.id.button_ok));
        assertTrue(await(login::isFinishing));
        follow(login);
        Dialog hints = ShadowDialog.getLatestDialog();
        assertTrue(screen(hints.getWindow().getDecorView()).contains("Tap a host to connect"));
        tap(hints.findViewById(R.id.hints));
        assertTrue(screen(hints.getWindow().getDecorView()).contains("The actions button"));
        tap(hints.findViewById(R.id.hints));
        assertTrue(screen(hints.getWindow().getDecorView()).contains("The ping button"));
        tap(hints.findViewById(R.id.hints));
        assertFalse(hints.isShowing());

        assertFalse(app.util3.DialogHelper.getBooleanPreference(context(), "isHintEnabled"));
    }

    private static String nextStartedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
