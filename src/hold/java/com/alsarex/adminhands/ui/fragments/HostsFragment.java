/*
 * Runs the main host screen: an expandable list of host groups with checkboxes, a horizontal strip
 * of open terminal and file connections, a side drawer menu, and floating add and delete buttons.
 * On resume the shared HostsStore list is loaded if needed. Then the sync client is connected or
 * the terminal service is bound, and binding builds both lists. Selection flags live on the shared
 * HostGroup and Host objects, so the checkbox handlers, the delete button, bulk ping, the
 * free-tier host limit and the deletion checks all read the same state. Ping results come back as
 * bus events that recolour matching hosts, and onPause writes the groups back through the store.
 */
package com.alsarex.adminhands.ui.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.events.bus.BusProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.core.HostsLoadCallback;
import com.app.core.HostsStore;
import com.app.core.billing.Purchases;
import com.app.core.connections.Connection;
import com.app.core.connections.FileConnection;
import com.app.core.connections.TerminalConnection;
import com.app.core.events.PingEvent;
import com.app.core.listeners.HostsLoadedListener;
import com.app.core.listeners.SyncConnectedListener;
import com.app.core.model.Host;
import com.app.core.model.HostGroup;
import com.app.core.model.HostList;
import com.app.core.model.protocols.FtpProtocol;
import com.app.core.model.protocols.SshProtocol;
import com.app.core.model.protocols.TelnetProtocol;
import com.app.core.sessions.FileSession;
import com.app.core.sessions.FileSessions;
import com.app.core.sessions.SessionEvents;
import com.app.core.sync.SyncManager;
import com.app.core.ui.fragments.ActionsMenuListener;
import com.app.core.ui.fragments.AddButtonClickListener;
import com.app.core.ui.fragments.AddGroupListener;
import com.app.core.ui.fragments.BulkActionsClickListener;
import com.app.core.ui.fragments.ConnectFtpListener;
import com.app.core.ui.fragments.ConnectSftpListener;
import com.app.core.ui.fragments.ConnectSshListener;
import com.app.core.ui.fragments.ConnectTelnetListener;
import com.app.core.ui.fragments.ConnectionClickListener;
import com.app.core.ui.fragments.ConnectionLongClickListener;
import com.app.core.ui.fragments.DeleteConfirmListener;
import com.app.core.ui.fragments.ExitMenuListener;
import com.app.core.ui.fragments.FileDisconnectCancelListener;
import com.app.core.ui.fragments.FileDisconnectListener;
import com.app.core.ui.fragments.FileServersMenuListener;
import com.app.core.ui.fragments.HostClickListener;
import com.app.core.ui.fragments.HostLimitAcceptListener;
import com.app.core.ui.fragments.HostLimitDeclineListener;
import com.app.core.ui.fragments.HostLongClickListener;
import com.app.core.ui.fragments.HostsMenuListener;
import com.app.core.ui.fragments.IdentitiesMenuListener;
import com.app.core.ui.fragments.InformationMenuListener;
import com.app.core.ui.fragments.LocalHostLimitAcceptListener;
import com.app.core.ui.fragments.LocalHostLimitDeclineListener;
import com.app.core.ui.fragments.LockedDialogListener;
import com.app.core.ui.fragments.MenuBackgroundClickListener;
import com.app.core.ui.fragments.MenuToggleClickListener;
import com.app.core.ui.fragments.OpenMonitorListener;
import com.app.core.ui.fragments.PasswordGeneratorMenuListener;
import com.app.core.ui.fragments.PingChoiceListener;
import com.app.core.ui.fragments.PurchasesMenuListener;
import com.app.core.ui.fragments.SessionChangeListener;
import com.app.core.ui.fragments.SettingsMenuListener;
import com.app.core.ui.fragments.TerminalDisconnectCancelListener;
import com.app.core.ui.fragments.TerminalDisconnectListener;
import com.app.core.ui.fragments.TerminalsMenuListener;
import com.app.core.ui.helpers.SwipeCallback;
import com.app.core.ui.helpers.SwipeListener;
import com.alsarex.adminhands.R;
import com.alsarex.adminhands.ui.activities.HostEditActivity;
import com.alsarex.adminhands.ui.activities.LoginActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.common.ui.RecyclerItemClickListener;
import lib.common.ui.UiUtils;
import lib.common.ui.dialogs.InputCancelListener;
import lib.common.ui.dialogs.InputOkListener;
import lib.common.ui.dialogs.OptionsDialog;
import lib.common.ui.dialogs.QuestionDialog;
import lib.common.ui.listeners.ConnectionRemovedListener;
import app.util.menu.KeyMenuAdapter;
import lib.common.ui.menu.MenuEntry;
import lib.common.ui.types.ConnectionType;

import me.syvavik.common.logger.Logger;
import me.syvavik.common.widgets.HeaderBar;

import org.talrelix.service.TerminalBridge;
import org.talrelix.service.TerminalManager;

/**
 * loadHosts and bindTerminalService override interface methods and form the loading chain.
 * loadHosts either connects SyncManager, passing this fragment as its listener, or goes straight
 * to bindTerminalService, which binds the service and builds the lists.
 */
public class HostsFragment extends Fragment implements SwipeListener, ConnectionRemovedListener, HostsLoadedListener, SyncConnectedListener {
    public static final int ZERO = 0;
    /**
     * Views injected by ButterKnife.bind in onCreateView; they are null before that call, so the
     * methods that touch them depend on the view having been created.
     */
    @BindView(R.id.toolbar)
    public HeaderBar mHeaderBar;
    @BindView(R.id.group_list)
    public ExpandableListView mList;
    @BindView(R.id.action_list)
    public RecyclerView mConnections;
    @BindView(R.id.drawer_layout)
    public DrawerLayout mDrawerLayout;
    @BindView(R.id.container_hosts)
    public CoordinatorLayout mContainerHosts;
    @BindView(R.id.menu_items)
    public RecyclerView mListMenu;
    @BindView(R.id.menu_background)
    public FrameLayout mMenuBackground;
    @BindView(R.id.fab_menu_item_host_add)
    public FloatingActionButton mFloatingActionButtonAddHost;
    @BindView(R.id.fab_menu_item_host_add_local)
    public FloatingActionButton mFloatingActionButtonAddLocal;
    @BindView(R.id.fab_menu_item_group_add)
    public FloatingActionButton mFloatingActionButtonAddGroup;
    @BindView(R.id.fab_action_add)
    public FloatingActionButton mFloatingActionButtonAdd;
    @BindView(R.id.fab_action_delete)
    public FloatingActionButton mFloatingActionButtonDelete;
    /**
     * Created by setupHostsList over a copy of the store's group list. It stays null until the
     * store has a host list and binding has started, which is why several readers check it first.
     */
    public HostsAdapter hostsAdapter;
    /**
     * Drawer entries are filled once in onCreateView; menuItemClickListener looks up the tapped
     * entry by its position in this adapter's items.
     */
    public KeyMenuAdapter menuAdapter;
    /**
     * Opens the drawer on the first view creation without saved state, unless the hideMenuOnStart
     * preference is set. It is cleared only when the drawer was actually opened that way, so with
     * the preference set, later creations also leave the drawer alone instead of closing it.
     */
    public boolean firstLaunch = true;
    /**
     * Restored from the isRateOpen saved key; once true, onCreateView skips the whole
     * rating-dialog branch for this fragment.
     */
    public boolean rateDialogShown = false;
    public RecyclerItemClickListener.OnItemClickListener menuItemClickListener = new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The drawer is closed before the entry runs, so an entry that opens another screen or
            // dialog does not leave the drawer open behind it; an entry with no listener only
            // closes the drawer.
            if (mDrawerLayout.isDrawerOpen(8388611)) {
                mDrawerLayout.closeDrawer(8388611);
            }
            android.view.View.OnClickListener onClickListener = menuAdapter.items.get(position).onClickListener;
            if (onClickListener != null) {
                onClickListener.onClick(view);
            }
        }
    };
    /**
     * Loaded once in onCreateView; hideFabMenu plays closeToAddAnimation on the main button and
     * transparencyHideAnimation on the dim background when collapsing the add submenu.
     */
    public Animation addToCloseAnimation;
    public Animation closeToAddAnimation;
    public Animation transparencyShowAnimation;
    public Animation transparencyHideAnimation;
    /**
     * True while the add submenu is expanded; each add action collapses it through hideFabMenu and
     * resets this flag itself, because hideFabMenu does not touch it.
     */
    public boolean fabMenuOpen;
    /**
     * Set only by the service connection callbacks. ConnectionsAdapter reads its bridges, so an
     * adapter built before binding completes lists file sessions only.
     */
    public TerminalManager terminalManager;
    /**
     * Records whether the binder arrived, so onStop only unbinds a binding that actually
     * connected.
     */
    public boolean serviceBound;
    public ConnectionsAdapter connectionsAdapter;
    /**
     * Kept across setupConnectionsList calls, so the same decoration and swipe helper are reused
     * rather than created again each time the strip is rebuilt.
     */
    private DividerItemDecoration connectionsDivider;
    private ItemTouchHelper connectionsTouchHelper;
    /**
     * The adapter built earlier in bindTerminalService had no bridges to list, so the strip is
     * rebuilt here once the binder arrives. The mConnections check skips the rebuild when no view
     * is bound.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            TerminalManager.TerminalBinder binder = (TerminalManager.TerminalBinder) service;
            terminalManager = binder.getService();
            if (mConnections != null) {
                setupConnectionsList();
            }
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            terminalManager = null;
            serviceBound = false;
        }
    };
    /**
     * Registered with SessionEvents in onCreateView and removed in onDestroyView, so it only
     * follows session changes while the view exists.
     */
    public SessionEvents.Listener eventListener = new SessionChangeListener(this);

    /**
     * Starts with the add submenu closed and no terminal service.
     */
    public HostsFragment() {
        super();
        this.fabMenuOpen = false;
        this.terminalManager = null;
        this.serviceBound = false;
    }

    /**
     * Counts every host in the groups before groupPosition, then adds childPosition. The result is
     * the child's index in one running list over all groups. Example: with groups of 3 and 2
     * hosts, groupPosition 2 and childPosition 1 give 3 + 2 + 1 = 6. Each earlier group's hosts
     * list is read directly, so it must be non-null.
     */
    public static int getFlatPosition(HostsFragment fragment, int groupPosition, int childPosition) {
        int result = 0;
        int indexGroup = 0;
        while (indexGroup < groupPosition) {
            result += fragment.hostsAdapter.groups.get(indexGroup).hosts.size();
            ++indexGroup;
        }

        result += childPosition;
        return result;
    }

    /**
     * Does nothing when the fragment is detached. Otherwise the message wording depends on whether
     * the purchase is a legacy one, and LockedDialogListener handles the answer.
     */
    public static void showLockedDialog(HostsFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            QuestionDialog.ask(activity, Purchases.isLegacyPurchase(fragment.getActivity()) ? R.string.hosts_locked_old : R.string.hosts_locked_new, new LockedDialogListener(fragment, activity));
        }
    }

    /**
     * Builds one option per available action in a fixed order: SSH, Telnet, FTP, SFTP, then
     * monitor. An SSH protocol alone yields three entries (SSH, SFTP and monitor), and a host with
     * only FTP yields one. The dialog is shown even when no protocol matched, in which case it has
     * no options.
     */
    public static void showConnectMenu(HostsFragment fragment, Host host) {
        KeyMenuAdapter optionsAdapter = new KeyMenuAdapter(fragment.getActivity(), true);
        if (host.getProtocol(SshProtocol.class) != null) {
            MenuEntry optionItem = new MenuEntry(0, R.string.connect_ssh, new ConnectSshListener(fragment, host));
            optionsAdapter.items.add(optionItem);
            optionsAdapter.notifyDataSetChanged();
        }

        if (host.getProtocol(TelnetProtocol.class) != null) {
            MenuEntry optionItem = new MenuEntry(0, R.string.connect_telnet, new ConnectTelnetListener(fragment, host));
            optionsAdapter.items.add(optionItem);
            optionsAdapter.notifyDataSetChanged();
        }

        if (host.getProtocol(FtpProtocol.class) != null) {
            MenuEntry optionItem = new MenuEntry(0, R.string.connect_ftp, new ConnectFtpListener(fragment, host));
            optionsAdapter.items.add(optionItem);
            optionsAdapter.notifyDataSetChanged();
        }

        if (host.getProtocol(SshProtocol.class) != null) {
            MenuEntry optionItem = new MenuEntry(0, R.string.connect_sftp, new ConnectSftpListener(fragment, host));
            optionsAdapter.items.add(optionItem);
            optionsAdapter.notifyDataSetChanged();
        }

        if (host.getProtocol(SshProtocol.class) != null) {
            // This entry is given a resolved string rather than a string resource id, unlike the
            // entries above.
            MenuEntry optionItem = new MenuEntry(0, fragment.getString(R.string.monitor_title), new OpenMonitorListener(fragment, host));
            optionsAdapter.items.add(optionItem);
            optionsAdapter.notifyDataSetChanged();
        }

        OptionsDialog.Builder dialogBuilder = new OptionsDialog.Builder(fragment.getActivity());
        dialogBuilder.title = fragment.getString(R.string.connect_title, host.name);
        dialogBuilder.adapter = optionsAdapter;
        new OptionsDialog(dialogBuilder).show();
    }

    /**
     * Swipes on anything other than a connection holder are ignored. The swiped connection is not
     * removed here; only a disconnect confirmation is shown for it.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        if (viewHolder instanceof HostsFragment.ConnectionsAdapter.ConnectionHolder) {
            this.confirmDisconnect(this.connectionsAdapter.connections.get(position), position);
        }
    }

    /**
     * With nothing selected, or with every host selected, there is no choice to offer, so all
     * hosts are pinged at once. Example: 10 hosts with 3 selected shows the three-way question,
     * while 10 of 10 selected pings all ten directly.
     */
    @OnClick({R.id.fab_action_bulk})
    public void actionBulk() {
        List hostsSelected = this.getHostsSelected();
        List hostsAll = this.getAllHosts();
        if ((hostsSelected.size() <= 0) || (hostsSelected.size() == hostsAll.size())) {
            this.pingHosts(hostsAll);
            return;
        }

        Context context = this.getActivity();
        PingChoiceListener listener = new PingChoiceListener(this);
        // The dialog is not cancelable, so the user must pick ping all, ping selected or no;
        // PingChoiceListener handles each button. Any exception while building or showing it is
        // logged and swallowed.
        try {
            QuestionDialog.Builder dialogBuilder = new QuestionDialog.Builder(context);
            dialogBuilder.title = context.getString(R.string.hosts_ping);
            dialogBuilder.cancelable = false;
            dialogBuilder.listener = listener;
            dialogBuilder.showPositive = true;
            dialogBuilder.showNegative = true;
            dialogBuilder.showNeutral = true;
            dialogBuilder.positiveText = context.getString(R.string.hosts_ping_all);
            dialogBuilder.negativeText = context.getString(R.string.hosts_ping_selected);
            dialogBuilder.neutralText = context.getString(R.string.hosts_ping_no);
            new QuestionDialog(dialogBuilder).show();
        } catch (Exception e) {
            Logger.debug("Unable to show cancel question: " + e);
        }
    }

    /**
     * Asks for confirmation only when at least one host or group is checked. A checked group's
     * hosts are already included in hostsSelected by getHostsSelected. With nothing checked, a
     * message explains that deletion is not possible.
     */
    @OnClick({R.id.fab_action_delete})
    public void actionDelete() {
        List<Host> hostsSelected = this.getHostsSelected();
        List<HostGroup> groupsSelected = this.getGroupsSelected();
        if ((hostsSelected.size() > 0) || (groupsSelected.size() > 0)) {
            QuestionDialog.ask(this.getActivity(), R.string.hosts_delete_confirm, new DeleteConfirmListener(this, hostsSelected));
            return;
        }

        UiUtils.showMessage(this.getContext(), this.getString(R.string.hosts_delete_impossible), this.getString(R.string.ok));
    }

    /**
     * Collapses the add submenu, then asks for a group name in a text-input dialog.
     * InputOkListener gets the EditText together with AddGroupListener, and cancel reaches the
     * same listener through InputCancelListener. Failures to show the dialog are only logged.
     */
    @OnClick({R.id.fab_menu_item_group_add})
    public void actionGroupAdd() {
        if (this.fabMenuOpen) {
            this.hideFabMenu();
            this.fabMenuOpen = false;
        }

        FragmentActivity activity = this.getActivity();
        String title = this.getString(R.string.hosts_action_add_group_prompt);
        String okText = this.getString(R.string.ok);
        String cancelText = this.getString(R.string.cancel);
        AddGroupListener listener = new AddGroupListener(this);

        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AppTheme_MaterialDialog);
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.input_dialog, null);
            dialogBuilder.setView(dialogView);

            EditText dialogInput = (EditText) dialogView.findViewById(R.id.inputDialog);

            dialogBuilder.setTitle(title);
            dialogBuilder.setPositiveButton(okText, new InputOkListener(listener, dialogInput));
            dialogBuilder.setNegativeButton(cancelText, new InputCancelListener(listener));

            dialogBuilder.show();
        } catch (Exception e) {
            Logger.debug("Unable to show question: " + e);
        }
    }

    /**
     * A new host needs a group, so with no groups only a message is shown. Unlocked installs go
     * straight to HostEditActivity, while locked ones may hold at most five hosts. Example: with 5
     * hosts counted across all groups the purchase question appears; with 4, the editor opens.
     */
    @OnClick({R.id.fab_menu_item_host_add})
    public void actionHostAdd() {
        if (this.fabMenuOpen) {
            this.hideFabMenu();
            this.fabMenuOpen = false;
        }

        boolean unlocked = Purchases.isUnlocked(this.getActivity());
        // The group check comes before the lock check, so a locked install with no groups sees the
        // no-group message rather than the purchase question.
        if (this.hostsAdapter.getGroupCount() == 0) {
            UiUtils.showMessage(this.getContext(), this.getString(R.string.hosts_no_group_found), this.getString(R.string.ok));
            return;
        }

        if (unlocked) {
            this.startActivity(new Intent(this.getActivity(), HostEditActivity.class));
        } else {
            if (this.countHosts() >= 5) {
                int messageId = Purchases.isLegacyPurchase(this.getActivity()) ? R.string.hosts_locked_old : R.string.hosts_locked_new;
                UiUtils.showQuestion(this.getActivity(), this.getString(messageId), this.getString(R.string.yes), this.getString(R.string.no), new HostLimitAcceptListener(this), new HostLimitDeclineListener(this));
            } else {
                this.startActivity(new Intent(this.getActivity(), HostEditActivity.class));
            }
        }
    }

    /**
     * Same checks as actionHostAdd, but the editor is started with the boolean extra local set to
     * true. When the limit is hit, the question uses the local-host accept and decline listeners.
     */
    @OnClick({R.id.fab_menu_item_host_add_local})
    public void actionLocalAdd() {
        if (this.fabMenuOpen) {
            this.hideFabMenu();
            this.fabMenuOpen = false;
        }

        boolean unlocked = Purchases.isUnlocked(this.getActivity());
        if (this.hostsAdapter.getGroupCount() == 0) {
            UiUtils.showMessage(this.getContext(), this.getString(R.string.hosts_no_group_found), this.getString(R.string.ok));
            return;
        }

        if (unlocked) {
            Intent newHostIntent = new Intent(this.getActivity(), HostEditActivity.class);
            newHostIntent.putExtra("local", true);
            this.startActivity(newHostIntent);
        } else {
            if (this.countHosts() >= 5) {
                int messageId = Purchases.isLegacyPurchase(this.getActivity()) ? R.string.hosts_locked_old : R.string.hosts_locked_new;
                UiUtils.showQuestion(this.getActivity(), this.getString(messageId), this.getString(R.string.yes), this.getString(R.string.no), new LocalHostLimitAcceptListener(this), new LocalHostLimitDeclineListener(this));
            } else {
                Intent newHostIntent = new Intent(this.getActivity(), HostEditActivity.class);
                newHostIntent.putExtra("local", true);
                this.startActivity(newHostIntent);
            }
        }
    }

    /**
     * An out-of-range position skips the list change but still reaches the manager call and the
     * visibility update. After a removal every remaining item is rebound, because onBindViewHolder
     * stores the bind-time position in its long-click listener. Without that, an item that moved
     * from index 3 to 2 would still report 3.
     */
    @Override
    public void onConnectionRemoved(int position) {
        ConnectionsAdapter adapter = this.connectionsAdapter;
        if (position >= 0 && position < adapter.connections.size()) {
            adapter.connections.remove(position);
            adapter.notifyItemRangeRemoved(position, 1);
            adapter.notifyItemRangeChanged(0, adapter.connections.size());
        }
        if (this.terminalManager != null) {
            this.terminalManager.n();
        }

        // Once the last connection is gone, this resets the hosts container's bottom margin and
        // hides the strip.
        this.updateConnectionsVisibility();
    }

    /**
     * With no sync client, one is connected with this fragment as its listener. With a client
     * already present, the terminal service is bound directly, and binding builds the host and
     * connection lists.
     */
    @Override
    public void loadHosts() {
        SyncManager manager = SyncManager.INSTANCE;
        if (manager.client == null) {
            manager.connect(this.getActivity(), this);
        } else {
            this.bindTerminalService();
        }
    }

    /**
     * Runs for each PingEvent posted by pingHosts while the fragment is registered on the bus. A
     * host matches when its address is non-null and equal to the event's, and both ports are null
     * or equal. Every match in every group is updated, so hosts sharing an address and port all
     * change together, and the adapter is refreshed once per match.
     */
    @Subscribe
    public void eventPingPerformed(PingEvent pingEvent) {
        List<HostGroup> groups = this.hostsAdapter.groups;
        int groupsIndex;
        for (groupsIndex = 0; groupsIndex < groups.size(); ++groupsIndex) {
            List<Host> hosts = this.hostsAdapter.groups.get(groupsIndex).hosts;
            if (hosts != null) {
                int hostsIndex;
                for (hostsIndex = 0; hostsIndex < hosts.size(); ++hostsIndex) {
                    String hostsIndexPort = hosts.get(hostsIndex).port;
                    String pingEventPort = pingEvent.host.port;
                    if (hosts.get(hostsIndex).address != null && (hosts.get(hostsIndex).address.equals(pingEvent.host.address)) && ((hostsIndexPort == null && pingEventPort == null) || (hostsIndexPort != null && hostsIndexPort.equals(pingEventPort)))) {
                        hosts.get(hostsIndex).status = pingEvent.reachable ? Host.Status.SUCCESS : Host.Status.FAIL;
                        this.hostsAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Flag 1 is Context.BIND_AUTO_CREATE, so binding creates the service if needed. Both lists are
     * built at once without waiting for the connection, and setupConnectionsList runs again in
     * onServiceConnected when the bridges become reachable. A detached fragment does nothing.
     */
    @Override
    public void bindTerminalService() {
        Activity activity = this.getActivity();
        if (activity != null) {
            Intent terminalServiceIntent = new Intent(activity, TerminalManager.class);
            activity.bindService(terminalServiceIntent, this.serviceConnection, 1);
            this.setupHostsList();
            this.setupConnectionsList();
        }
    }

    /**
     * Refuses with a message when any open connection's host equals this host. With no connections
     * adapter yet, deletion is allowed.
     */
    public boolean canDeleteHost(Host host) {
        if ((this.connectionsAdapter != null) && (this.connectionsAdapter.connections != null)) {
            for (Connection connection : this.connectionsAdapter.connections) {
                if (connection.host.equals(host)) {
                    UiUtils.showMessage(this.getContext(), this.getString(R.string.hosts_host_use), this.getString(R.string.ok));
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Applies the same rule to each host of the group: a single host with an open connection
     * blocks the whole group. Every connection is compared with every host in the group.
     */
    public boolean canDeleteGroup(HostGroup group) {
        if ((this.connectionsAdapter != null) && (this.connectionsAdapter.connections != null)) {
            for (Connection connection : this.connectionsAdapter.connections) {
                for (Host host : group.hosts) {
                    if (connection.host.equals(host)) {
                        UiUtils.showMessage(this.getContext(), this.getString(R.string.hosts_group_host_use), this.getString(R.string.ok));
                        return false;
                    }
                }
            }
        }

        return true;
    }

    // False when a selected host sits at the fifth position or later while nothing is unlocked.
    public final boolean isUnderHostLimit() {
        // Without an adapter no host can be selected, so the method reports being under the limit.
        if (this.hostsAdapter == null) {
            return true;
        }

        if (Purchases.isUnlocked(this.getContext())) {
            return true;
        }

        // ii counts hosts in display order across every group with a non-empty list, and the scan
        // stops at the first selected host whose index is 5 or more. Example, locked: with groups
        // of 3 and 4 hosts, a selected host at index 1 of the second group has ii = 4 and passes,
        // while one at index 2 has ii = 5 and fails.
        List<HostGroup> groups = this.hostsAdapter.groups;
        boolean overLimit = false;
        int ii = 0;
        for (int gg = 0; gg < groups.size(); ++gg) {
            List<Host> hosts = groups.get(gg).hosts;
            if ((hosts) != null && (hosts.size() != 0)) {
                for (int hh = 0; hh < hosts.size(); ++hh) {
                    if (hosts.get(hh).selected && ii >= 5) {
                        overLimit = true;
                        break;
                    }
                    ++ii;
                }
                if (overLimit) {
                    break;
                }
            }
        }

        return !overLimit;
    }

    /**
     * Sums the host list sizes over the adapter's groups, or returns 0 when no adapter exists;
     * actionHostAdd and actionLocalAdd compare this total with the five-host limit.
     */
    public int countHosts() {
        int gg = 0;

        if (this.hostsAdapter == null) {
            return gg;
        }

        int ii = 0;
        while (ii < this.hostsAdapter.getGroupCount()) {
            gg += this.hostsAdapter.groups.get(ii).hosts.size();
            ++ii;
        }
        return gg;
    }

    /**
     * Flattens the adapter's groups into one new list in display order, skipping groups whose host
     * list is null or empty. The list holds references to the same Host objects, so changing them
     * changes the adapter's data.
     */
    public final List<Host> getAllHosts() {
        ArrayList allHosts = new ArrayList();
        Iterator groupIterator = this.hostsAdapter.groups.iterator();
        while (groupIterator.hasNext()) {
            HostGroup group = (HostGroup) groupIterator.next();
            List hosts = group.hosts;
            if ((hosts != null) && (hosts.size() != 0)) {
                allHosts.addAll(hosts);
            }
        }

        return allHosts;
    }

    /**
     * Group names come from the shared host store rather than the adapter, in store order, for a
     * spinner that uses the item_spinner and item_spinner_dropdown layouts.
     */
    public final ArrayAdapter<String> createGroupSpinnerAdapter() {
        ArrayList items = new ArrayList();
        List groups = HostsStore.INSTANCE.hostList.groups;
        Iterator groupIterator = groups.iterator();
        while (groupIterator.hasNext()) {
            items.add(((HostGroup) groupIterator.next()).name);
        }

        ArrayAdapter resultAdapter = new ArrayAdapter(this.getActivity(), R.layout.item_spinner, items);
        resultAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);

        return resultAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        boolean rateDialogWillBeShown = false;
        View rootView = layoutInflater.inflate(R.layout.fragment_hosts, container, false);
        // Binding must come first, because every line below reaches views injected by this call.
        ButterKnife.bind(this, rootView);

        SessionEvents sessionEvents = SessionEvents.INSTANCE;
        SessionEvents.addListener(this.eventListener);

        this.mHeaderBar.setOnBackDrawable(R.drawable.ic_menu_black_24dp);
        this.mHeaderBar.setOnBackClickListener(new MenuToggleClickListener(this));
        this.mHeaderBar.addButton(R.drawable.ic_actions_bulk, new BulkActionsClickListener(this));

        this.mList.setDivider(null);
        this.mList.setOnItemLongClickListener(new HostLongClickListener(this));
        this.mList.setOnChildClickListener(new HostClickListener(this));

        // Auto-measure is off and the size is fixed because the drawer menu holds a set list of
        // entries, all added once below.
        LinearLayoutManager menuLayoutManager = new LinearLayoutManager(this.getActivity());
        menuLayoutManager.setAutoMeasureEnabled(false);
        this.menuAdapter = new KeyMenuAdapter(this.getActivity());
        this.mListMenu.setHasFixedSize(true);
        this.mListMenu.setLayoutManager(menuLayoutManager);
        // Over-scroll mode 2 is View.OVER_SCROLL_NEVER.
        this.mListMenu.setOverScrollMode(2);
        this.mListMenu.setAdapter(this.menuAdapter);
        this.mListMenu.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), this.menuItemClickListener));

        KeyMenuAdapter menuAdapter = this.menuAdapter;
        // Entries are added in display order, and menuItemClickListener finds the tapped entry by
        // index, so changing the order of these additions changes which listener a row runs.
        MenuEntry menuItemHosts = new MenuEntry(R.drawable.ic_menu_hosts, R.string.menu_hosts, new HostsMenuListener(this));
        KeyMenuAdapter menuAdapter2 = menuAdapter;
        menuAdapter2.items.add(menuItemHosts);
        menuAdapter2.notifyDataSetChanged();

        menuAdapter = this.menuAdapter;
        MenuEntry menuItemTerminals = new MenuEntry(R.drawable.ic_tab_white_24dp, R.string.menu_terminals, new TerminalsMenuListener(this));
        menuAdapter2 = menuAdapter;
        menuAdapter2.items.add(menuItemTerminals);
        menuAdapter2.notifyDataSetChanged();

        menuAdapter = this.menuAdapter;
        MenuEntry menuItemFileServers = new MenuEntry(R.drawable.ic_tab_white_24dp, R.string.menu_file_servers, new FileServersMenuListener(this));
        menuAdapter2 = menuAdapter;
        menuAdapter2.items.add(menuItemFileServers);
        menuAdapter2.notifyDataSetChanged();

        menuAdapter = this.menuAdapter;
        MenuEntry menuItemActions = new MenuEntry(R.drawable.ic_menu_actions, R.string.menu_actions, new ActionsMenuListener(this));
        menuAdapter2 = menuAdapter;
        menuAdapter2.items.add(menuItemActions);
        menuAdapter2.notifyDataSetChanged();

        menuAdapter = this.menuAdapter;
        MenuEntry menuItemIdentities = new MenuEntry(R.drawable.ic_group_white_24dp, R.string.menu_identities, new IdentitiesMenuListener(this));
        menuAdapter2 = menuAdapter;
        menuAdapter2.items.add(menuItemIdentities);
        menuAdapter2.notifyDataSetChanged();

        menuAdapter = this.menuAdapter;
        MenuEntry menuItemSettings = new MenuEntry(R.drawable.ic_menu_settings, R.string.menu_settings, new SettingsMenuListener(this));
        menuAdapter2 = menuAdapter;
        menuAdapter2.items.add(menuItemSettings);
        menuAdapter2.notifyDataSetChanged();

        // The purchases entry is listed whether or not anything was bought.
        boolean purchasesBought = (UiUtils.getBoolean(this.getActivity(), "purchaseUnlockBought") && UiUtils.getBoolean(this.getActivity(), "purchasePremiumFeatures"))
                || UiUtils.getBoolean(this.getActivity(), "foreverFeatureBought");
        menuAdapter = this.menuAdapter;
        MenuEntry menuItemPurchases = new MenuEntry(R.drawable.ic_menu_purchases, R.string.menu_purchases, new PurchasesMenuListener(this));
        menuAdapter2 = menuAdapter;
        menuAdapter2.items.add(menuItemPurchases);
        menuAdapter2.notifyDataSetChanged();

        menuAdapter = this.menuAdapter;
        MenuEntry menuItemPasswordGeneratorStatic = new MenuEntry(R.drawable.ic_menu_password, R.string.menu_password_generator, new PasswordGeneratorMenuListener(this));
        menuAdapter2 = menuAdapter;
        menuAdapter2.items.add(menuItemPasswordGeneratorStatic);
        menuAdapter2.notifyDataSetChanged();

        menuAdapter = this.menuAdapter;
        MenuEntry menuItemInformation = new MenuEntry(R.drawable.ic_menu_information, R.string.menu_information, new InformationMenuListener(this));
        menuAdapter2 = menuAdapter;
        menuAdapter2.items.add(menuItemInformation);
        menuAdapter2.notifyDataSetChanged();

        menuAdapter = this.menuAdapter;
        MenuEntry menuItemExit = new MenuEntry(R.drawable.ic_menu_exit, R.string.menu_exit, new ExitMenuListener(this));
        menuAdapter2 = menuAdapter;
        menuAdapter2.items.add(menuItemExit);
        menuAdapter2.notifyDataSetChanged();

        // Animations are loaded from the application context, and getActivity() is used without a
        // check here, so this needs an attached activity.
        this.addToCloseAnimation = AnimationUtils.loadAnimation(this.getActivity().getApplication(), R.anim.add_to_close);
        this.closeToAddAnimation = AnimationUtils.loadAnimation(this.getActivity().getApplication(), R.anim.close_to_add);
        this.transparencyShowAnimation = AnimationUtils.loadAnimation(this.getActivity().getApplication(), R.anim.transparency_show);
        this.transparencyHideAnimation = AnimationUtils.loadAnimation(this.getActivity().getApplication(), R.anim.transparency_hide);

        this.mFloatingActionButtonAdd.setOnClickListener(new AddButtonClickListener(this));
        this.mMenuBackground.setOnClickListener(new MenuBackgroundClickListener(this));

        // Saved state takes priority over the first-launch rule: the drawer goes back to how it
        // was, and if the key is missing it opens.
        if (savedInstanceState != null) {
            boolean menuIsOpen = savedInstanceState.getBoolean("menuIsOpen", true);
            this.rateDialogShown = savedInstanceState.getBoolean("isRateOpen", false);

            if (menuIsOpen) {
                this.mDrawerLayout.openDrawer(8388611);
            } else {
                this.mDrawerLayout.closeDrawer(8388611);
            }
        } else {
            if (this.firstLaunch) {
                if (!UiUtils.getBoolean(this.getActivity(), "hideMenuOnStart")) {
                    this.mDrawerLayout.openDrawer(8388611);
                    this.firstLaunch = false;
                }
            } else {
                this.mDrawerLayout.closeDrawer(8388611);
            }
        }

        // The rating dialog is considered only if it has not been shown for this fragment and an
        // activity is attached. It also needs the disabled flag unset and numOfAccess of at least
        // 2 in the package-named preferences. Example: numOfAccess 1 skips it, and 2 builds it.
        if (!(this.rateDialogShown)) {
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), 0);
                boolean disabled = pref.getBoolean("disabled", false);
                int numberOfAccess = pref.getInt("numOfAccess", 0);

                if ((disabled) || (numberOfAccess < 2)) {
                    rateDialogWillBeShown = false;
                } else {
                    // The dialog data receives this app's string resources for its three buttons,
                    // title, text and hint, plus a style resource; the remaining values are set
                    // further down.
                    b.a.a.b_2 data = new b.a.a.b_2();
                    b.a.a.g_2 gb = data.c;
                    gb.b = R.string.rating_positive_button;
                    gb.b(null);

                    gb = data.d;
                    gb.b = R.string.rating_negative_button;
                    gb.b(null);

                    gb = data.e;
                    gb.b = R.string.rating_neutral_button;
                    gb.b(null);

                    // Five star labels, one per rating step, in order from the first star to the
                    // fifth.
                    List bpd = Arrays.asList(activity.getString(R.string.rating_star_1), activity.getString(R.string.rating_star_2), activity.getString(R.string.rating_star_3), activity.getString(R.string.rating_star_4), activity.getString(R.string.rating_star_5));

                    b.a.a.h.a.b(bpd, "list cannot be null");
                    b.a.a.h.a.a(!bpd.isEmpty(), "list cannot be empty");
                    b.a.a.h.a.a(bpd.size() <= 6, "size of the list can be maximally 6");
                    data.u = new ArrayList();
                    data.u.addAll(bpd);

                    b.a.a.h.a.a(true, "max rating value should be between 1 and 6");
                    // The maximum rating and the default rating are both set to 5.
                    data.a_4 = 5;

                    b.a.a.h.a.a(true, "default rating value should be between 0 and " + data.a_4);
                    data.b_4 = 5;

                    gb = data.f;
                    gb.b = R.string.rating_title;
                    gb.b(null);

                    gb = data.g;
                    gb.b = R.string.rating_text;
                    gb.b(null);

                    data.t = R.style.RateDialogFadeAnimation;

                    gb = data.j;
                    gb.b = R.string.rating_hint;
                    gb.b(null);

                    b.a.a.h.a.b(activity, "FragmentActivity cannot be null");
                    b.a.a.a dialog = new b.a.a.a();
                    Bundle arguments = new Bundle();
                    // The data object goes to the dialog fragment as a serializable argument under
                    // the key data.
                    arguments.putSerializable("data", data);
                    dialog.setArguments(arguments);
                    dialog.j(activity.getSupportFragmentManager(), "");

                    rateDialogWillBeShown = true;
                }

                // This value is also saved as isRateOpen, so recreating the view with saved state
                // does not build the dialog again.
                this.rateDialogShown = rateDialogWillBeShown;
            }
        }

        return rootView;
    }

    /**
     * Removes the listener added in onCreateView, so a destroyed view no longer receives session
     * changes.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SessionEvents sessionEvents = SessionEvents.INSTANCE;
        SessionEvents.removeListener(this.eventListener);
    }

    /**
     * Saves the adapter's groups before disconnecting sync, so the stored copy includes the latest
     * checkbox and expansion flags. onResume reconnects through loadHosts.
     */
    @Override
    public void onPause() {
        this.saveHostsState();
        SyncManager manager = SyncManager.INSTANCE;
        if (manager.client != null) {
            manager.disconnect(this.getActivity(), null);
        }

        super.onPause();
    }

    /**
     * With no host list in memory, the store loads it first and the callback is handed this
     * fragment. Otherwise the loading chain starts directly.
     */
    @Override
    public void onResume() {
        super.onResume();

        HostsStore appState = HostsStore.INSTANCE;
        if (appState.hostList == null) {
            appState.load(this.getActivity(), new HostsLoadCallback(appState, this));
        } else {
            this.loadHosts();
        }

        // Clears a group's checked flag when any of its hosts is unselected, because
        // getHostsSelected would otherwise return the whole group. Example: a checked group whose
        // hosts are selected, unselected and selected loses its flag.
        if (this.hostsAdapter != null) {
            int numberOfGroups = this.hostsAdapter.getGroupCount();
            for (int i = 0; i < numberOfGroups; i++) {
                HostGroup group = this.hostsAdapter.groups.get(i);
                List<Host> hosts = group.hosts;
                if (hosts != null) {
                    boolean groupChecked = group.checked;
                    // Walks backwards from the last host and stops at the first unselected one,
                    // since one such host is enough to clear the flag.
                    for (int hh = hosts.size() - 1; hh != -1; --hh) {
                        if (!hosts.get(hh).selected && groupChecked) {
                            group.checked = false;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Both keys are read back in onCreateView to restore the drawer state and suppress a second
     * rating dialog.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("menuIsOpen", this.mDrawerLayout.isDrawerOpen(8388611));
        outState.putBoolean("isRateOpen", this.rateDialogShown);
    }

    /**
     * Registered only while started, so PingEvents posted after onStop are not delivered to
     * eventPingPerformed.
     */
    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().unregister(this);

        // serviceBound guards the unbind, and an IllegalArgumentException, which unbindService
        // throws for a connection that is not registered, is logged instead of crashing.
        // serviceBound is reset only when a manager had been received.
        if (this.terminalManager != null) {
            try {
                Activity activity = this.getActivity();
                if ((activity != null) && (this.serviceBound)) {
                    activity.unbindService(this.serviceConnection);
                }
            } catch (IllegalArgumentException e) {
                Log.e("HostsFragment", e.getMessage());
            }

            this.serviceBound = false;
        }
        super.onStop();
    }

    /**
     * Returns the groups whose checked flag is set, in adapter order; actionDelete and
     * updateDeleteButton use it together with getHostsSelected.
     */
    public final List<HostGroup> getGroupsSelected() {
        ArrayList groupsSelected = new ArrayList();
        Iterator groupIterator = this.hostsAdapter.groups.iterator();
        while (true) {
            if (groupIterator.hasNext()) {
                HostGroup group = (HostGroup) groupIterator.next();
                if (group.checked) {
                    groupsSelected.add(group);
                }
                continue;
            }
            break;
        }

        return groupsSelected;
    }

    /**
     * A checked group contributes every one of its hosts regardless of their own flags; other
     * groups contribute only hosts flagged selected. Example: a checked group of 3 with one host
     * unflagged still yields 3. With no adapter the result is empty.
     */
    public final List<Host> getHostsSelected() {
        ArrayList hostsSelected = new ArrayList();
        if (this.hostsAdapter != null) {
            Iterator groupIterator = this.hostsAdapter.groups.iterator();
            while (groupIterator.hasNext()) {
                HostGroup group = (HostGroup) groupIterator.next();
                List<Host> hosts = group.hosts;
                if ((hosts != null) && (hosts.size() != 0)) {
                    if (group.checked) {
                        hostsSelected.addAll(hosts);
                    } else {
                        for (Host host : hosts) {
                            if (host.selected) {
                                hostsSelected.add(host);
                            }
                        }
                    }
                }
            }
        }

        return hostsSelected;
    }

    /**
     * Hides the three submenu buttons, animates the main button back to the add icon, and fades
     * out the dim background before setting it to View.GONE (8). Callers reset fabMenuOpen
     * themselves.
     */
    public final void hideFabMenu() {
        this.mFloatingActionButtonAddGroup.hide();
        this.mFloatingActionButtonAddHost.hide();
        this.mFloatingActionButtonAddLocal.hide();
        this.mFloatingActionButtonAdd.startAnimation(this.closeToAddAnimation);
        this.mFloatingActionButtonAdd.setImageResource(R.drawable.ic_add_white_24dp);
        this.mMenuBackground.startAnimation(this.transparencyHideAnimation);
        this.mMenuBackground.setVisibility(8);
    }

    /**
     * Builds a new adapter from the current bridges and file sessions each time it is called, laid
     * out horizontally (orientation 0). It runs from bindTerminalService and again from
     * onServiceConnected.
     */
    public final void setupConnectionsList() {
        RecyclerView.LayoutManager connectionsLayoutManager;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity(), 0, false);
        connectionsLayoutManager = layoutManager;

        this.connectionsAdapter = new HostsFragment.ConnectionsAdapter();
        this.mConnections.setHasFixedSize(true);
        this.mConnections.setLayoutManager(connectionsLayoutManager);
        this.mConnections.setOverScrollMode(2);
        this.mConnections.setAdapter(this.connectionsAdapter);
        this.mConnections.setItemAnimator(new DefaultItemAnimator());

        if (this.getActivity() != null) {
            // The value 1 is DividerItemDecoration.VERTICAL. One decoration is reused, so the
            // list holds it at most once.
            if (this.connectionsDivider == null) {
                this.connectionsDivider = new DividerItemDecoration(this.getActivity(), 1);
            }
            this.mConnections.removeItemDecoration(this.connectionsDivider);
            this.mConnections.addItemDecoration(this.connectionsDivider);
        }

        // One ItemTouchHelper feeds swipes on the strip back to onSwiped; attaching it again to
        // the same RecyclerView on later calls keeps a single attachment.
        if (this.connectionsTouchHelper == null) {
            SwipeCallback swipeCallback = new SwipeCallback(0, 1, this);
            this.connectionsTouchHelper = new ItemTouchHelper(swipeCallback);
        }
        this.connectionsTouchHelper.attachToRecyclerView(this.mConnections);

        this.mConnections.invalidate();
        this.updateConnectionsVisibility();
    }

    /**
     * When the store has a host list, the adapter copies its group list, and every group flagged
     * expanded is expanded again. Without a list, LoginActivity is scheduled through AlarmManager
     * for the current time and the process exits, so the app comes back up through the login
     * screen.
     */
    public final void setupHostsList() {
        HostsStore appState = HostsStore.INSTANCE;
        if (appState.hostList != null) {
            this.hostsAdapter = new HostsAdapter(this.getActivity(), appState.hostList.groups);
            this.mList.setAdapter(this.hostsAdapter);
            int hostGroup = 0;
            while (hostGroup < this.hostsAdapter.groups.size()) {
                if (this.hostsAdapter.groups.get(hostGroup).expanded) {
                    this.mList.expandGroup(hostGroup);
                }
                ++hostGroup;
            }

            this.updateDeleteButton();
        } else {
            Intent intent = new Intent(this.getContext(), LoginActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this.getContext(), 123456, intent, 268435456);
            Context context = this.getContext();
            if (context != null) {
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (mgr != null) {
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent);
                }
            }

            System.exit(0);
        }
    }

    /**
     * Shows the delete button while any host or group is checked and hides it otherwise. The
     * isShown checks avoid calling show or hide on a button that is already in that state.
     */
    public void updateDeleteButton() {
        int hostsSelectedCount = this.getHostsSelected().size();
        int groupsSelectedCount = this.getGroupsSelected().size();
        if ((hostsSelectedCount > 0) || (groupsSelectedCount > 0)) {
            ImageButton fabDeleteButton = this.mFloatingActionButtonDelete;
            if ((fabDeleteButton != null) && (!fabDeleteButton.isShown())) {
                this.mFloatingActionButtonDelete.show();
            }
        } else if (this.mFloatingActionButtonDelete.isShown()) {
            this.mFloatingActionButtonDelete.hide();
        }
    }

    public final void startActivityOfClass(Class<? extends Activity> activityClass) {
        this.startActivity(new Intent(this.getActivity(), activityClass));
    }

    /**
     * Each host is probed in its own task on a new cached thread pool, so probes run in parallel
     * and finish in any order. With pingByPort, opening a TCP socket to the address and port
     * counts as reachable; otherwise InetAddress.isReachable is used. An IOException counts as
     * unreachable, and each result is posted to the bus as a PingEvent.
     */
    public final void pingHosts(List<Host> hosts) {
        ExecutorService ping_queue = Executors.newCachedThreadPool();
        for (final Host host : hosts) {
            ping_queue.submit(new Runnable() {
                @Override
                public void run() {
                    boolean result = false;

                    try {
                        if (host.pingByPort) {
                            // The port text is parsed with Integer.valueOf, and try-with-resources
                            // closes the socket as soon as the check is done.
                            try (Socket socket = new Socket(host.address, Integer.valueOf(host.port))) {
                                result = (socket.getInputStream() != null);
                            }
                        } else {
                            InetAddress netInt = InetAddress.getByName(host.address);
                            // The timeout is in milliseconds, so this probe waits at most ten
                            // seconds.
                            result = netInt.isReachable(10000);
                        }
                    } catch (IOException e) {
                        result = false;
                    }

                    // The event carries the probed Host, but eventPingPerformed matches hosts by
                    // address and port rather than by object identity.
                    PingEvent response = new PingEvent(host, result);

                    BusProvider.getInstance().post(response);
                }
            });
        }
    }

    /**
     * SSH and Telnet connections are confirmed with their terminal bridge, FTP and SFTP
     * connections with their file session, and any other type gets no dialog. The bridge or
     * session is read again from the adapter at position, so position must point at this same
     * connection.
     */
    public final void confirmDisconnect(Connection connection, int position) {
        if ((connection.getType() != ConnectionType.SSH) && (connection.getType() != ConnectionType.TELNET)) {
            if ((connection.getType() == ConnectionType.FTP) || (connection.getType() == ConnectionType.SFTP)) {
                FileSession session = ((FileConnection) this.connectionsAdapter.connections.get(position)).session;
                UiUtils.showQuestion(this.getActivity(), this.getString(R.string.exit_attempt), this.getString(R.string.yes), this.getString(R.string.no), new FileDisconnectListener(this, session, position), new FileDisconnectCancelListener(this));
            }
        } else {
            TerminalBridge bridge = ((TerminalConnection) this.connectionsAdapter.connections.get(position)).bridge;
            UiUtils.showQuestion(this.getActivity(), this.getString(R.string.exit_attempt), this.getString(R.string.yes), this.getString(R.string.no), new TerminalDisconnectListener(this, bridge, position), new TerminalDisconnectCancelListener(this));
        }
    }

    /**
     * Wraps the adapter's groups in a new HostList, makes it the store's current list, and asks
     * the store to save it. Nothing is written when there is no adapter.
     */
    public final void saveHostsState() {
        if ((this.hostsAdapter != null) && (this.hostsAdapter.groups != null)) {
            HostList hosts = new HostList();
            hosts.groups = this.hostsAdapter.groups;
            HostsStore appState = HostsStore.INSTANCE;
            appState.hostList = hosts;
            appState.save(this.getActivity(), hosts, null);
        }
    }

    /**
     * When connections exist, the strip is made visible and the hosts container gets a bottom
     * margin of navbar_size. When there are none, the margin returns to 0 and the strip is set to
     * View.GONE. If the margin already has its target value, the method returns before requesting
     * layout.
     */
    public final void updateConnectionsVisibility() {
        boolean connectionsExists = this.connectionsAdapter.connections.size() > 0;
        if (connectionsExists) {
            this.mConnections.setVisibility(0);
            if (this.mContainerHosts.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                // getDimension returns a float, which is truncated here to whole pixels before
                // comparing with the current margin.
                int dimensionPixelSize = (int) this.getResources().getDimension(R.dimen.navbar_size);
                ViewGroup.MarginLayoutParams marginLayout = ((ViewGroup.MarginLayoutParams) this.mContainerHosts.getLayoutParams());
                if (dimensionPixelSize == marginLayout.bottomMargin) {
                    return;
                }

                marginLayout.setMargins(marginLayout.leftMargin, marginLayout.topMargin, marginLayout.rightMargin, dimensionPixelSize);
                this.mContainerHosts.requestLayout();
            }
        } else {
            if (this.mContainerHosts.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayout = ((ViewGroup.MarginLayoutParams) this.mContainerHosts.getLayoutParams());
                if (marginLayout.bottomMargin == 0) {
                    return;
                }

                marginLayout.setMargins(marginLayout.leftMargin, marginLayout.topMargin, marginLayout.rightMargin, 0);
                this.mContainerHosts.requestLayout();
            }
            this.mConnections.setVisibility(8);
        }
    }

    /**
     * A snapshot of open connections taken when it is built: terminal bridges first, then file
     * sessions, each paired with its host found by id. It does not refresh itself;
     * onConnectionRemoved edits the list and setupConnectionsList replaces the adapter.
     */
    public class ConnectionsAdapter extends RecyclerView.Adapter {
        public List<Connection> connections;

        public ConnectionsAdapter() {
            super();

            HostsFragment parent = HostsFragment.this;
            List bridges;
            // Before the terminal service has connected there are no bridges, so only file
            // sessions appear.
            if (parent.terminalManager != null) {
                bridges = parent.terminalManager.bridges;
            } else {
                bridges = new ArrayList();
            }

            List sessions = FileSessions.sessions;
            this.connections = new ArrayList();
            for (int i = 0; i < bridges.size(); i++) {
                this.connections.add(new TerminalConnection((TerminalBridge) bridges.get(i), HostsStore.findHost(Long.valueOf(((TerminalBridge) bridges.get(i)).f))));
            }

            for (int i2 = 0; i2 < sessions.size(); ++i2) {
                this.connections.add(new FileConnection((FileSession) sessions.get(i2), HostsStore.findHost(Long.valueOf(((FileSession) sessions.get(i2)).hostId))));
            }
        }

        @Override
        public int getItemCount() {
            return this.connections.size();
        }

        /**
         * Listeners are recreated on every bind because holders are recycled. The long-click
         * listener keeps the bind-time position, so removals must rebind the items that follow.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HostsFragment.ConnectionsAdapter.ConnectionHolder connectionHolder = (HostsFragment.ConnectionsAdapter.ConnectionHolder) holder;
            Connection connection = this.connections.get(position);

            connectionHolder.label.setText(connection.getTitle());
            connectionHolder.foreground.setOnClickListener(new ConnectionClickListener(this, connection));
            connectionHolder.foreground.setOnLongClickListener(new ConnectionLongClickListener(this, connection, position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_connection, parent, false);
            return new HostsFragment.ConnectionsAdapter.ConnectionHolder(view);
        }

        public class ConnectionHolder extends RecyclerView.ViewHolder {
            public TextView label;
            public View foreground;

            public ConnectionHolder(View itemView) {
                super(itemView);
                this.label = (TextView) itemView.findViewById(R.id.actionText);
                itemView.findViewById(R.id.view_background);
                this.foreground = itemView.findViewById(R.id.view_foreground);
            }
        }
    }

    /**
     * The group list is copied, but the HostGroup and Host objects inside are the store's own, so
     * checkbox and expansion changes made here land directly in the store's objects.
     */
    public class HostsAdapter extends BaseExpandableListAdapter {
        public List<HostGroup> groups;

        public HostsAdapter(Context context, List<HostGroup> groups) {
            super();
            this.groups = new ArrayList<>(groups);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return this.groups.get(groupPosition).hosts.get(childPosition);
        }

        /**
         * Child and group ids are their positions, so an id changes whenever items above it are
         * added or removed.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Rows are recycled through convertView with a ChildHolder kept in its tag. The click
         * listener is rebuilt on each bind because it captures this row's groupPosition and
         * childPosition.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hosts_child, parent, false);
                convertView.setTag(new ChildHolder(convertView));
            }

            ChildHolder holder = (ChildHolder) convertView.getTag();
            Host host = this.groups.get(groupPosition).hosts.get(childPosition);

            holder.mName.setText(host.name);
            holder.mCheck.setChecked(host.selected);

            // Ticking a host sets its flag, and the group becomes checked only when every host in
            // it is now selected. Example: ticking the last unticked host of three checks the
            // group, while unticking any host unchecks it.
            android.view.View.OnClickListener cl = new android.view.View.OnClickListener() {
                @Override
                public void onClick(View listenerView) {
                    boolean checked = ((CompoundButton) listenerView).isChecked();
                    HostsAdapter.this.groups.get(groupPosition).hosts.get(childPosition).selected = checked;
                    boolean groupChecked = true;
                    Iterator<Host> hostsIterator = HostsAdapter.this.groups.get(groupPosition).hosts.iterator();
                    while (hostsIterator.hasNext()) {
                        Host host2 = hostsIterator.next();
                        if (host2.selected) {
                            continue;
                        }
                        groupChecked = false;
                        break;
                    }
                    HostsAdapter.this.groups.get(groupPosition).checked = groupChecked;
                    saveToMemory();
                    HostsAdapter.this.notifyDataSetChanged();
                    HostsFragment.this.updateDeleteButton();
                }

                // Points the store's current list at this adapter's groups in memory only; saving
                // to storage happens in saveHostsState on pause.
                private void saveToMemory() {
                    HostList hostsList = new HostList();
                    hostsList.groups = HostsAdapter.this.groups;
                    HostsStore.INSTANCE.hostList = hostsList;
                }
            };

            holder.mCheck.setOnClickListener(cl);

            Host.Status status = host.status;

            // Ordinal 1 shows the green state and ordinal 2 the red one; any other status, or no
            // ping result yet, shows grey.
            if (status != null) {
                int ordinal = status.ordinal();
                if (ordinal == 1) {
                    holder.mStatus.setBackgroundResource(R.drawable.host_state_green);
                } else if (ordinal == 2) {
                    holder.mStatus.setBackgroundResource(R.drawable.host_state_red);
                } else {
                    holder.mStatus.setBackgroundResource(R.drawable.host_state_grey);
                }
            } else {
                holder.mStatus.setBackgroundResource(R.drawable.host_state_grey);
            }

            return convertView;
        }

        /**
         * A null host list counts as a group with no children.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            List<Host> hosts = this.groups.get(groupPosition).hosts;
            return (hosts == null) ? 0 : hosts.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this.groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return ((long) groupPosition);
        }

        /**
         * Rows are recycled the same way as child rows, with a GroupHolder in the tag and the
         * checkbox listener rebuilt to capture groupPosition.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if ((convertView) == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hosts_group, parent, false);
                convertView.setTag(new GroupHolder(convertView));
            }

            GroupHolder holder = (GroupHolder) convertView.getTag();
            HostGroup group = this.groups.get(groupPosition);

            holder.mName.setText(group.name);
            holder.mCheck.setChecked(group.checked);
            // Checking a group copies the new state to every host in it, so one tap selects or
            // clears the whole group. The store is then pointed at these groups, and the delete
            // button is updated.
            holder.mCheck.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View listenerView) {
                    boolean checked = ((CompoundButton) listenerView).isChecked();
                    HostsAdapter.this.groups.get(groupPosition).checked = checked;

                    List<Host> hosts = HostsAdapter.this.groups.get(groupPosition).hosts;
                    if (hosts != null) {
                        Iterator<Host> hostsIterator = hosts.iterator();
                        while (hostsIterator.hasNext()) {
                            Host host = hostsIterator.next();
                            host.selected = checked;
                        }
                    }

                    saveToMemory();
                    HostsAdapter.this.notifyDataSetChanged();
                    HostsFragment.this.updateDeleteButton();
                }

                private void saveToMemory() {
                    HostList hostsList = new HostList();
                    hostsList.groups = HostsAdapter.this.groups;
                    HostsStore.INSTANCE.hostList = hostsList;
                }
            });

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * The expanded flag is stored on the group itself, so setupHostsList can expand it again
         * the next time the list is built, including after saveHostsState has persisted it.
         */
        @Override
        public void onGroupCollapsed(int groupPosition) {
            List<HostGroup> groups = this.groups;
            HostGroup group = groups.get(groupPosition);
            group.expanded = false;
            super.onGroupCollapsed(groupPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            List<HostGroup> groups = this.groups;
            HostGroup group = groups.get(groupPosition);
            group.expanded = true;
            super.onGroupExpanded(groupPosition);
        }

        /**
         * Bound once per inflated row and kept in that row's tag, so recycled rows skip the view
         * lookups.
         */
        public class ChildHolder {
            @BindView(R.id.host_status)
            public FrameLayout mStatus;
            @BindView(R.id.host_checkbox)
            public CheckBox mCheck;
            @BindView(R.id.host_name)
            public TextView mName;

            public ChildHolder(View view) {
                super();
                ButterKnife.bind(this, view);
            }
        }

        public class GroupHolder {
            @BindView(R.id.group_checkbox)
            public CheckBox mCheck;
            @BindView(R.id.group_name)
            public TextView mName;

            public GroupHolder(View view) {
                super();
                ButterKnife.bind(this, view);
            }
        }
    }
}
