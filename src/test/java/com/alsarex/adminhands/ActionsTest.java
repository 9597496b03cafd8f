package com.alsarex.adminhands;

import static com.alsarex.adminhands.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.HostsRepository;
import app.documents.Action;
import app.documents.ActionStack;
import app.model.service.SshServiceModel;
import app.model2.GroupList;
import app.model2.Host;
import app.model2.HostGroup;
import app.model2.ServiceEntry;
import app.model.service.ServiceSettings;

import com.alsarex.adminhands.actions.ActionsService;
import com.alsarex.adminhands.ui.activities.ActionsActivity;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/** Bulk actions on two checked hosts, against servers on 127.0.0.1 that each test starts. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
    private SshServer sshd;

    @Before
    public void startServer() throws Exception {
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> "act".equals(user) && "pw".equals(password));
        sshd.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel));
        sshd.start();
    }

    @After
    public void stop() throws Exception {
        AppRun.endProcess();
        ActionStack.INSTANCE.actions = null;
        sshd.stop(true);
    }

    /** Logs in for the first time, as LoginTest does. */
    private void login() throws Exception {
        Activity login = start();
        type(login, R.id.password_edit, "secret");
        tap(login.findViewById(R.id.button_ok));
        assertTrue(await(login::isFinishing));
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
        host.selected = true;
        return host;
    }

    private Host sshHost(String name, String password) {
        SshServiceModel ssh = new SshServiceModel();
        ssh.login = "act";
        ssh.password = password;
        return host(name, "SSH", String.valueOf(sshd.getPort()), ssh);
    }

    /** Keeps the hosts, checked, as the hosts screen saves them. */
    private void saveHosts(Host... hosts) throws Exception {
        HostGroup group = new HostGroup();
        group.name = "Servers";
        group.hosts = new ArrayList<>(Arrays.asList(hosts));
        GroupList model = new GroupList(new ArrayList<>(Arrays.asList(group)));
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
        HostsRepository.cachedModel = model;
    }

    /** Opens the actions screen with the Intent the hosts screen's Actions button sends. */
    private Activity openActions(boolean createNew) throws Exception {
        Intent intent = new Intent(context(), ActionsActivity.class).putExtra("createNew", createNew);
        Activity activity = Robolectric.buildActivity(ActionsActivity.class, intent).setup().get();
        assertTrue(await(() -> list(activity).getAdapter() != null && list(activity).getChildCount() > 0));
        return activity;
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
        login();
        saveHosts(sshHost("one", "pw"), sshHost("two", "pw"));
        Activity actions = openActions(true);
        assertEquals(2, shown(actions).hosts.size());

        fill(actions, 0, 0, "echo hi");
        tap(row(actions, 0).findViewById(R.id.ac_play));
        runServices();

        assertTrue(await(() -> shown(actions).statuses.stream().allMatch(s -> s == Action.Status.SUCCEED)));
        assertTrue(await(() -> status(actions, 0).startsWith("hi") && status(actions, 1).startsWith("hi")));
    }
}
