/*
 * Shows the saved hosts as an expandable list of groups, a horizontal strip of open terminal and
 * file-transfer connections, a navigation drawer and a floating add menu, and lets the user
 * select, ping, connect to and delete hosts. On resume the host model is loaded if it is not
 * cached, then the action stack is loaded, and refresh binds the terminal service and builds both
 * lists; onServiceConnected rebuilds the connection strip once the service is reachable.
 * Selection, expansion and ping status live on the shared HostGroup and Host objects, which the
 * adapters, the selection helpers and saveHosts all read. Changes are written back on pause, and
 * bus events reach the fragment only between onStart and onStop.
 */
package app.ui.hosts;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.helpers.RatingHelper;
import com.alsarex.adminhands.ui.activities.LoginActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.syvavik.common.widgets.HeaderBar;

import org.talrelix.service.TerminalBridge;
import org.talrelix.service.TerminalManager;

import app.common.HostsRepository;
import app.billing.ConnectionRegistry;
import app.billing.ListenerRegistry;
import app.billing.TransferClient;
import app.bus.BusProvider;
import app.callback.Dismissable;
import app.callback.Refreshable;
import app.documents.ActionStack;
import app.hostinfo.ConnectionInfo;
import app.hostinfo.FtpInfo;
import app.hostinfo.TerminalConnectionInfo;
import app.model.Selection;
import app.model2.GroupList;
import app.model2.Host;
import app.model2.HostGroup;
import app.model.service.FtpService;
import app.model.service.SshServiceModel;
import app.model.service.TelnetService;
import app.billing2.PurchaseRouter;
import app.filter.ItemMoveCallback;
import app.filter.ElevatingTouchCallbackA;
import app.util3.DialogHelper;
import app.util.ItemClickListener;
import app.util3.callback.ActivityCallbacks;
import app.util.dialog.MenuDialog;
import app.util.dialog.SimpleDialog;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;
import me.syvavik.common.helpers.TabProtocol;

/**
 * Serves as the drag callback for the connection strip and as the dismiss and refresh target for
 * loaders, and passes itself to each separate click listener class so that class can act on the
 * fragment.
 */
public class HostsFragment extends Fragment implements ItemMoveCallback,
    ActivityCallbacks, Dismissable, Refreshable {

  public static final int DEFAULT_INDEX = 0;

  public HeaderBar headerBar;
  public ExpandableListView hostsList;
  public CoordinatorLayout containerLayout;
  public RecyclerView connectionsList;
  public RecyclerView menuList;

  public DrawerLayout drawerLayout;

  public FloatingActionButton addButton;
  public FloatingActionButton addHostButton;
  public FloatingActionButton addGroupButton;
  public FloatingActionButton addLocalButton;
  public FrameLayout fabMenuBackground;

  public FloatingActionButton deleteButton;

  public Animation showAnim;
  public Animation hideAnim;
  public Animation addToCloseAnim;
  public Animation closeToAddAnim;

  public KeyMenuAdapter menuAdapter;
  public HostsAdapter hostsAdapter;
  public ConnectionAdapter connectionAdapter;

  /**
   * Cleared only after the drawer has been opened on a fresh start, so a later view recreation
   * without saved state closes the drawer instead of reopening it.
   */
  public boolean isFirstLaunch = true;
  /**
   * Set once the rating prompt has been shown and carried through saved state, so a recreated view
   * does not prompt again.
   */
  public boolean isRateOpen = false;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View mainView = inflater.inflate(R.layout.fragment_hosts, container, false);

    headerBar = mainView.findViewById(com.alsarex.adminhands.R.id.header);
    hostsList = mainView.findViewById(com.alsarex.adminhands.R.id.list);
    containerLayout = mainView.findViewById(R.id.containerHosts);
    connectionsList = mainView.findViewById(R.id.connections);
    menuList = mainView.findViewById(R.id.listMenu);
    drawerLayout = mainView.findViewById(com.alsarex.adminhands.R.id.drawer_layout);

    deleteButton = mainView.findViewById(R.id.fab_delete);
    addButton = mainView.findViewById(R.id.fab_add);
    addGroupButton = mainView.findViewById(R.id.fab_add_group);
    addHostButton = mainView.findViewById(R.id.fab_add_host);
    addLocalButton = mainView.findViewById(R.id.fab_add_local);
    fabMenuBackground = mainView.findViewById(R.id.fab_menu_background);


    FloatingActionButton updateButton = mainView.findViewById(R.id.fab_update);

    // Registered here and removed in onDestroyView; the listener already exists because field
    // initializers run at construction.
    ListenerRegistry.addListener(hostsListener);

    addGroupButton.setOnClickListener(new AddGroupClickListener(this));
    addHostButton.setOnClickListener(new AddHostClickListener3(this));
    addLocalButton.setOnClickListener(new AddHostClickListener4(this));

    // Pings every host in every group, not only the selected ones.
    updateButton.setOnClickListener(v -> pingHosts(getAllHosts()));
    deleteButton.setOnClickListener(new DeleteHostsClickListener(this));

    headerBar.setOnBackDrawable(com.alsarex.adminhands.R.drawable.ic_menu_black_24dp);
    headerBar.setOnBackClickListener(new DrawerToggleClickListener(this));
    headerBar.setActionButton(com.alsarex.adminhands.R.drawable.ic_actions_bulk, new AddHostClickListener(this));

    hostsList.setDivider(null);
    hostsList.setOnItemLongClickListener(new HostLongClickListener(this));
    hostsList.setOnChildClickListener(new HostChildClickListener(this));


    RecyclerView.LayoutManager llm = new LinearLayoutManager(getActivity());
    llm.setAutoMeasureEnabled(false);

    menuAdapter = new KeyMenuAdapter(getActivity());

    menuList.setHasFixedSize(true);
    menuList.setLayoutManager(llm);
    menuList.setOverScrollMode(View.OVER_SCROLL_NEVER);
    menuList.setAdapter(menuAdapter);
    // Taps on drawer rows go through menuItemListener, which looks up the row's KeyMenuItem by
    // position, so the order of the add calls below is the row order.
    menuList.addOnItemTouchListener(new ItemClickListener(getActivity(), this.menuItemListener));

    menuAdapter.add(new KeyMenuItem(com.alsarex.adminhands.R.drawable.ic_menu_hosts, R.string.menu_hosts,
      new OpenHostsClickListener(this)));
    menuAdapter.add(new KeyMenuItem(com.alsarex.adminhands.R.drawable.ic_tab_white_24dp, R.string.menu_terminals,
      new OpenTerminalsClickListener(this)));
    menuAdapter.add(new KeyMenuItem(com.alsarex.adminhands.R.drawable.ic_tab_white_24dp, R.string.menu_file_servers,
      new OpenFileServersClickListener(this)));

    menuAdapter.add(new KeyMenuItem(com.alsarex.adminhands.R.drawable.ic_menu_actions, R.string.menu_actions,
      new AddHostClickListener2(this)));

    menuAdapter.add(new KeyMenuItem(com.alsarex.adminhands.R.drawable.ic_group_white_24dp, R.string.menu_identities,
      new OpenIdentitiesClickListener(this)));

    menuAdapter.add(new KeyMenuItem(com.alsarex.adminhands.R.drawable.ic_menu_settings, R.string.menu_settings,
      new OpenSettingsClickListener(this)));

    // && binds tighter than ||, so the purchases entry is hidden when both the unlock and premium
    // purchases are recorded, or when the forever purchase alone is; e.g. unlock true, premium
    // false and forever false still shows it.
    if (!(DialogHelper.getBooleanPreference(getActivity(), "purchaseUnlockBought")
        && DialogHelper.getBooleanPreference(getActivity(), "purchasePremiumFeatures")
        || DialogHelper.getBooleanPreference(getActivity(), "foreverFeatureBought"))) {
      menuAdapter.add(new KeyMenuItem(com.alsarex.adminhands.R.drawable.ic_menu_purchases, R.string.menu_purchases,
        new FragmentBackClickListener(this)));
    }

    menuAdapter.add(new KeyMenuItem(com.alsarex.adminhands.R.drawable.ic_menu_password, R.string.menu_password_generator,
      new OpenPasswordGeneratorListener(this)));

    menuAdapter.add(new KeyMenuItem(com.alsarex.adminhands.R.drawable.ic_menu_information, R.string.menu_information,
      new OpenInformationClickListener(this)));

    menuAdapter.add(new KeyMenuItem(com.alsarex.adminhands.R.drawable.ic_menu_exit, R.string.menu_exit,
      new DisconnectClickListener(this)));

    // Loaded from the application context; collapseFabMenu plays closeToAddAnim and hideAnim.
    addToCloseAnim = AnimationUtils.loadAnimation(getActivity().getApplication(), R.anim.add_to_close);
    closeToAddAnim = AnimationUtils.loadAnimation(getActivity().getApplication(), R.anim.close_to_add);
    showAnim = AnimationUtils.loadAnimation(getActivity().getApplication(), R.anim.transparency_show);
    hideAnim = AnimationUtils.loadAnimation(getActivity().getApplication(), R.anim.transparency_hide);

    addButton.setOnClickListener(new ToggleFabMenuClickListener(this));
    fabMenuBackground.setOnClickListener(new ModeCloseClickListener(this));

    // Saved state takes precedence over first-launch handling: a missing menuIsOpen key defaults
    // to open, and isRateOpen is restored so the rating check below is skipped after a recreation
    // that followed a prompt.
    if (savedInstanceState != null) {
      boolean isMenuOpenSaved = savedInstanceState.getBoolean("menuIsOpen", true);
      isRateOpen = savedInstanceState.getBoolean("isRateOpen", false);

      if (isMenuOpenSaved) {
        drawerLayout.openDrawer(Gravity.START);
      } else {
        drawerLayout.closeDrawer(Gravity.START);
      }
    } else if (isFirstLaunch) {
      // On a fresh start the drawer opens unless the hideMenuOnStart preference is set; when it is
      // set, isFirstLaunch stays true and the preference is consulted again on the next
      // recreation.
      boolean hideMenuOnStart = DialogHelper.getBooleanPreference(getActivity(), "hideMenuOnStart");

      if (!hideMenuOnStart) {
        drawerLayout.openDrawer(Gravity.START);
        isFirstLaunch = false;
      }
    } else {
      // Any later recreation without saved state starts with the drawer closed.
      drawerLayout.closeDrawer(Gravity.START);
    }

    // The prompt appears when the package's private preferences hold numOfAccess of 2 or more and
    // disabled is false; e.g. numOfAccess 1 leaves isRateOpen false, while numOfAccess 3 shows the
    // prompt and sets the flag.
    if (!isRateOpen) {
      FragmentActivity activity = getActivity();
      if (activity != null) {
        SharedPreferences prefs = activity
          .getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean disabled = prefs.getBoolean("disabled", false);
        int numOfAccess = prefs.getInt("numOfAccess", 0);
        if (disabled || numOfAccess < 2) {
          isRateOpen = false;
        } else {
          isRateOpen = true;

          RatingHelper.show(activity);
        }
      }
    }

    return mainView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    ListenerRegistry.removeListener(hostsListener);
  }

  @Override
  public void onPause() {
    // Writes the adapter's groups back before the fragment leaves the foreground; the action stack
    // is saved only once it has been loaded, since a null list means nothing has been loaded yet.
    saveHosts();
    ActionStack stack = ActionStack.INSTANCE;
    if (stack.actions != null) {
      stack.saveToFile(getActivity(), null);
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // With no cached model the repository loads hosts and is given this fragment as its callback;
    // with a cached model dismiss continues straight to the action stack and refresh.
    GroupList model = HostsRepository.cachedModel;
    if (model == null) {
      HostsRepository.INSTANCE.loadHosts(getActivity(), this);
    } else {
      dismiss();
    }
    // Clears a group's selected flag when any of its hosts is unchecked, so the group checkbox
    // never shows selected while a member is not; e.g. a selected group with one checked and one
    // unchecked host becomes unselected. Groups with a null host list are left unchanged.
    if (hostsAdapter != null) {
      int itemCount = hostsAdapter.getGroupCount();

      for (int i = 0; i < itemCount; i++) {
        HostGroup item = (HostGroup) hostsAdapter.getGroup(i);
        List<Host> hosts = item.hosts;
        if (item.hosts != null) {
          boolean allChecked = item.selected;

          for (int l = hosts.size() - 1; l != -1; l--) {
            if (!hosts.get(l).checked && allChecked) {
              item.selected = false;
              break;
            }
          }

        }
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("menuIsOpen", drawerLayout.isDrawerOpen(Gravity.START));
    outState.putBoolean("isRateOpen", isRateOpen);
  }

  /**
   * Registered with ListenerRegistry from onCreateView until onDestroyView.
   */
  public final ListenerRegistry.Listener hostsListener = new DisconnectCallback(this);
  public boolean isModeActive = false;

  public TerminalManager terminalManager = null;
  public boolean isServiceBound = false;
  /**
   * Bound in refresh and unbound in onStop; the connection strip is rebuilt on connect because
   * refresh may build it while terminalManager is still null.
   */
  public final ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      terminalManager = ((TerminalManager.TerminalBinder) iBinder).getService();
      // Skips the rebuild when the views have not been looked up yet.
      if (connectionsList != null) {
        setupConnectionList();
      }
      isServiceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      terminalManager = null;
      isServiceBound = false;
    }
  };

  @Override
  public void onStart() {
    super.onStart();
    // Bus events such as eventPingPerformed are delivered only while registered, between onStart
    // and onStop.
    BusProvider.getInstance().register(this);
  }

  @Override
  public void onStop() {
    BusProvider.getInstance().unregister(this);
    // Unbinding happens only when a manager was received and the bind is still marked active; an
    // IllegalArgumentException from unbindService, which is thrown for a connection that is not
    // registered, is logged so the stop continues.
    if (terminalManager != null) {
      try {
        Activity activity = getActivity();
        if ((activity != null) && isServiceBound) {
          activity.unbindService(serviceConnection);
        }
      } catch (IllegalArgumentException e) {
        Log.e("HostsFragment", e.getMessage());
      }
      isServiceBound = false;
    }
    super.onStop();
  }

  /**
   * Drag callback for the connection strip: only connection rows react, and the row at the dropped
   * position is handled as if clicked, which opens the disconnect question.
   */
  @Override
  public void onItemMoved(RecyclerView.ViewHolder viewHolder, int originalPosition,
                          int droppedPosition) {
    RecyclerView.ViewHolder current = viewHolder;
    if (current instanceof ConnectionAdapter.ConnectionHolder) {
      final ConnectionInfo target = connectionAdapter.connections.get(droppedPosition);
      onConnectionClicked(target, droppedPosition);
    }
  }

  /**
   * After removal the terminal service is asked to stop if idle, and updateListVisibility hides
   * the strip and resets the margin when it becomes empty.
   */
  @Override
  public void removeConnection(int index) {
    connectionAdapter.removeItem(index);

    if (terminalManager != null) {
      terminalManager.stopIfIdle();
    }

    updateListVisibility();
  }

  /**
   * Second step of the load chain: when the action stack has not been loaded yet, loading starts
   * with this fragment passed along and the method returns without refreshing; once loaded, it
   * refreshes.
   */
  @Override
  public void dismiss() {
    ActionStack stack = ActionStack.INSTANCE;
    if (stack.actions == null) {
      stack.loadFromFile(getActivity(), this);
      return;
    }
    refresh();
  }

  /**
   * Matches hosts by address and by telnet port, where two null ports also count as equal, and
   * sets index 2 when selection.selected is true and 3 otherwise; getChildView shows 2 as green
   * and 3 as red. Every matching host in every group is updated, so duplicates of the same address
   * all change.
   */
  @Subscribe
  public void eventPingPerformed(Selection selection) {
    for (int i = 0; i < hostsAdapter.groups.size(); i++) {
      HostGroup group = hostsAdapter.groups.get(i);
      List<Host> hosts = group.hosts;

      if (hosts == null)
        continue;

      for (int i2 = 0; i2 < hosts.size(); i2++) {
        String telnetPort = hosts.get(i2).telnetPort;
        String telnetPortLocal = selection.file.telnetPort;

        if (hosts.get(i2).address != null && hosts.get(i2).address.equals(selection.file.address)
            && (telnetPort == null && telnetPortLocal == null
            || telnetPort != null && telnetPort.equals(telnetPortLocal))) {

          hosts.get(i2).index = (selection.selected ? 2 : 3);
          hostsAdapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * Returns quietly when detached. Binding is asynchronous, so the strip built here may lack
   * terminal connections until onServiceConnected rebuilds it.
   */
  @Override
  public void refresh() {
    Activity activity = getActivity();
    if (activity == null)
      return;

    Intent tmrIntent = new Intent(activity, TerminalManager.class);
    activity.bindService(tmrIntent, serviceConnection, Context.BIND_AUTO_CREATE);

    setupHostsList();
    setupConnectionList();
  }

  /**
   * Created once and attached again each time the strip gets a new adapter.
   */
  private ItemTouchHelper connectionTouchHelper;

  /**
   * Each call replaces the adapter with a fresh snapshot of the current terminal bridges and
   * file-transfer clients; the divider is added only while the list has no decoration, so repeated
   * calls do not stack dividers.
   */
  public final void setupConnectionList() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
      LinearLayoutManager.HORIZONTAL, false);
    connectionAdapter = new ConnectionAdapter();
    connectionsList.setHasFixedSize(true);
    connectionsList.setLayoutManager(layoutManager);
    connectionsList.setOverScrollMode(View.OVER_SCROLL_NEVER);
    connectionsList.setAdapter(connectionAdapter);

    DefaultItemAnimator animator = new DefaultItemAnimator();
    connectionsList.setItemAnimator(animator);

    if (getActivity() != null && connectionsList.getItemDecorationCount() == 0) {
      connectionsList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    if (connectionTouchHelper == null) {
      ElevatingTouchCallbackA consultation = new ElevatingTouchCallbackA(0, ItemTouchHelper.UP, this);
      connectionTouchHelper = new ItemTouchHelper(consultation);
    }
    connectionTouchHelper.attachToRecyclerView(connectionsList);
    connectionsList.invalidate();
    updateListVisibility();
  }

  /**
   * Builds a new adapter over the cached model's groups and re-expands the groups whose expanded
   * flag onGroupExpanded stored. With no cached model, LoginActivity is scheduled through
   * AlarmManager for the current time and the process exits, so the app starts again at the login
   * screen.
   */
  public final void setupHostsList() {
    GroupList model = HostsRepository.cachedModel;
    if (model != null) {
      hostsAdapter = new HostsAdapter(model.groups);
      hostsList.setAdapter(hostsAdapter);

      for (int g = 0; g < hostsAdapter.groups.size(); g++) {
        if (hostsAdapter.groups.get(g).expanded) {
          hostsList.expandGroup(g);
        }
      }
      updateDeleteButton();
    } else {
      Intent mStartActivity = new Intent(getContext(), LoginActivity.class);
      int mPendingIntentId = 123456;
      PendingIntent mPendingIntent = PendingIntent.getActivity(getContext(), mPendingIntentId, mStartActivity,
        PendingIntent.FLAG_CANCEL_CURRENT);
      AlarmManager mgr = null;
      if (getContext() != null) {
        mgr = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
      }

      if (mgr != null) {
        mgr.set(AlarmManager.RTC, System.currentTimeMillis(), mPendingIntent);
      }

      System.exit(0);
    }
  }

  /**
   * Shows the delete button while any host or group is selected and hides it otherwise, calling
   * show or hide only when the visibility would change.
   */
  public void updateDeleteButton() {
    if (getSelectedHosts().size() > 0 || getSelectedGroups().size() > 0) {
      if (deleteButton != null && !deleteButton.isShown()) {
        deleteButton.show();
      }
    } else {
      if (deleteButton.isShown()) {
        deleteButton.hide();
      }
    }
  }

  public final void openActivity(Class<? extends Activity> activityClass) {
    startActivity(new Intent(getActivity(), activityClass));
  }

  /**
   * Each host gets its own task on a new cached pool, so all checks run at once and the method
   * returns before any of them finishes.
   */
  public final void pingHosts(List<Host> hostList) {
    ExecutorService executor = Executors.newCachedThreadPool();

    for (final Host host : hostList) {
      executor.submit(new HostReachabilityChecker(host));
    }
  }

  /**
   * Refuses deletion of a host that is the target of an open connection and tells the user why;
   * before the connection adapter exists every host counts as removable.
   */
  public boolean isHostRemovable(final Host host) {
    if (connectionAdapter != null) {
      List<ConnectionInfo> connections = connectionAdapter.connections;

      if (connections != null) {
        for (ConnectionInfo connection : connections) {
          if (connection.target.equals(host)) {
            DialogHelper.showMessageDialog(getContext(), getString(R.string.hosts_host_use),
              getString(com.alsarex.adminhands.R.string.ok));
            return false;
          }
        }
      }
    }

    return true;
  }

  /**
   * Same check as isHostRemovable across every host of the group; the first host found in use ends
   * the search with a message.
   */
  public boolean isGroupRemovable(final HostGroup group) {
    if (connectionAdapter != null) {
      List<ConnectionInfo> connections = connectionAdapter.connections;

      if (connections != null) {
        for (ConnectionInfo connection : connections) {
          for (Host host : group.hosts) {
            if (connection.target.equals(host)) {
              DialogHelper.showMessageDialog(getContext(), getString(R.string.hosts_group_host_use),
                getString(com.alsarex.adminhands.R.string.ok));
              return false;
            }
          }
        }
      }
    }

    return true;
  }

  /**
   * Without the unlock feature, hosts are counted across groups in order, and the result is false
   * only when a checked host is reached after at least five hosts have been counted. E.g. six
   * hosts with only the sixth checked: at the sixth, hostCount is 5, so it returns false; with
   * only the first checked it returns true.
   */
  public final boolean canAddMoreHosts() {
    if (hostsAdapter == null) {
      return true;
    }

    if (PurchaseRouter.hasUnlockFeature(getContext())) {
      return true;
    }

    int itemCount = hostsAdapter.groups.size();
    int hostCount = 0;
    boolean isMaxHostsReached = false;
    for (int i = 0; i < itemCount; i++) {
      HostGroup group = hostsAdapter.groups.get(i);
      List<Host> hostList = group.hosts;

      if (hostList != null) {
        if (hostList.size() == 0)
          continue;

        for (int i2 = 0; i2 < hostList.size(); i2++) {
          Host host = hostList.get(i2);

          if (host.checked && hostCount >= 5) {
            isMaxHostsReached = true;
            break;
          }

          hostCount++;
        }

        if (isMaxHostsReached) {
          break;
        }
      }
    }

    return !isMaxHostsReached;
  }

  /**
   * Sums the host list sizes of every group in the adapter, or returns 0 while the adapter is not
   * built.
   */
  public int getHostCount() {
    if (hostsAdapter == null) {
      return 0;
    }
    int hostCountTotal = 0;

    for (int i = 0; i < hostsAdapter.getGroupCount(); i++) {
      HostGroup group = hostsAdapter.groups.get(i);
      hostCountTotal += group.hosts.size();
    }

    return hostCountTotal;
  }

  /**
   * Hides the three add buttons, turns the main button back into the add icon and fades out and
   * removes the dimmed background.
   */
  public final void collapseFabMenu() {
    addGroupButton.hide();
    addHostButton.hide();
    addLocalButton.hide();

    addButton.startAnimation(closeToAddAnim);
    addButton.setImageResource(com.alsarex.adminhands.R.drawable.ic_add_white_24dp);
    fabMenuBackground.startAnimation(hideAnim);
    fabMenuBackground.setVisibility(View.GONE);
  }

  /**
   * Closes the drawer first, then runs the listener stored on the row's KeyMenuItem; a row without
   * one does nothing more.
   */
  public final ItemClickListener.OnItemClickListener menuItemListener = (view, position) -> {
    if (drawerLayout.isDrawerOpen(Gravity.START)) {
      drawerLayout.closeDrawer(Gravity.START);
    }

    View.OnClickListener listener = menuAdapter.items.get(position).listener;
    if (listener != null) {
      listener.onClick(view);
    }
  };

  /**
   * Turns a group and child position into an index over all hosts in display order by adding the
   * sizes of the earlier groups; e.g. group sizes 3 and 2 with parent 2 and child 1 give 3 + 2 + 1
   * = 6.
   */
  public final int getFlatPosition(int parent, int child) {
    int count = 0;
    for (int g = 0; g < parent; g++)
      count += hostsAdapter.groups.get(g).hosts.size();
    return count + child;
  }

  /**
   * Lists group names in adapter order, so a spinner position equals an index into
   * hostsAdapter.groups.
   */
  public final ArrayAdapter<String> createGroupSpinnerAdapter() {
    ArrayList<String> spinnerGroups = new ArrayList<String>();

    // The adapter's groups, as the move and copy listeners index them, with groups added since
    // the last save.
    for (HostGroup group : hostsAdapter.groups) {
      spinnerGroups.add(group.name);
    }

    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
      R.layout.item_spinner, spinnerGroups);
    adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);

    return adapter;
  }

  public final List<HostGroup> getSelectedGroups() {
    List<HostGroup> selectedGroups = new ArrayList<HostGroup>();

    for (HostGroup group : hostsAdapter.groups) {
      if (group.selected) {
        selectedGroups.add(group);
      }
    }

    return selectedGroups;
  }

  /**
   * A selected group contributes all of its hosts whatever each host's flag says; other groups
   * contribute only checked hosts. Null or empty host lists are skipped, and an empty list is
   * returned before the adapter exists.
   */
  public final List<Host> getSelectedHosts() {
    List<Host> selectedHosts = new ArrayList<Host>();

    if (hostsAdapter == null) {
      return selectedHosts;
    }

    for (HostGroup group : hostsAdapter.groups) {
      List<Host> groupHosts = group.hosts;

      if (groupHosts == null || groupHosts.size() == 0)
        continue;

      if (group.selected) {
        selectedHosts.addAll(groupHosts);
        continue;
      }

      for (Host host : groupHosts) {
        if (host.checked) {
          selectedHosts.add(host);
        }
      }
    }

    return selectedHosts;
  }

  /**
   * Flattens every group's hosts in display order, skipping null or empty lists.
   */
  public final List<Host> getAllHosts() {
    List<Host> allHosts = new ArrayList<Host>();

    for (HostGroup group : hostsAdapter.groups) {
      List<Host> groupHosts = group.hosts;

      if (groupHosts == null || groupHosts.size() == 0)
        continue;

      allHosts.addAll(groupHosts);
    }

    return allHosts;
  }

  /**
   * Feeds the horizontal connection strip; its list is a snapshot taken at construction, so
   * connections opened later need a new adapter to appear.
   */
  public class ConnectionAdapter extends RecyclerView.Adapter<ConnectionAdapter.ConnectionHolder> {

    public final HostsFragment fragment = HostsFragment.this;

    public final List<ConnectionInfo> connections;

    /**
     * Terminal connections come first, then file-transfer connections, each paired with the host
     * entry found by the id it stores; with no terminal service yet, only file-transfer entries
     * appear.
     */
    public ConnectionAdapter() {
      List<TerminalBridge> terminalBridges = new ArrayList<>();

      if (terminalManager != null) {
        terminalBridges = terminalManager.bridges;
      }

      List<TransferClient> ftp = ConnectionRegistry.connections;
      List<ConnectionInfo> infos = new ArrayList<>();

      for (int i = 0; i < terminalBridges.size(); i++) {
        infos.add(new TerminalConnectionInfo(terminalBridges.get(i),
          HostsRepository.findEntryById(terminalBridges.get(i).selectionId)));
      }

      for (int i = 0; i < ftp.size(); i++) {
        infos.add(new FtpInfo(ftp.get(i), HostsRepository.findEntryById(ftp.get(i).hostId)));
      }

      connections = infos;
    }

    /**
     * Out-of-range positions are ignored; the range refresh rebinds the remaining rows so the
     * positions their long-click listeners captured in onBindViewHolder match their new places.
     */
    void removeItem(int position) {
      if ((position >= 0) && (position < connections.size())) {
        connections.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(0, connections.size());
      }
    }

    @Override
    public int getItemCount() {
      return this.connections.size();
    }

    /**
     * Click listeners are rebuilt on each bind and carry the connection and the position at bind
     * time.
     */
    @Override
    public void onBindViewHolder(ConnectionHolder holder, int position) {
      ConnectionInfo connection = this.connections.get(position);

      holder.nameText.setText(connection.getTitle());
      holder.foregroundView.setOnClickListener(new OpenTransportClickListener(this, connection));
      holder.foregroundView.setOnLongClickListener(new ItemLongClickListener(this, connection, position));
    }

    @Override
    public ConnectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_connection, parent, false);
      return new ConnectionHolder(v);
    }

    public class ConnectionHolder extends RecyclerView.ViewHolder {

      public TextView nameText;
      public View foregroundView;

      public ConnectionHolder(View v) {
        super(v);

        nameText = v.findViewById(R.id.actionText);

        v.findViewById(R.id.view_background);
        foregroundView = v.findViewById(R.id.view_foreground);
      }

    }

  }

  /**
   * Works on a copy of the group list, so adding or removing groups here leaves the list passed in
   * unchanged while the HostGroup and Host objects stay shared; saveHosts writes this copy back as
   * the model.
   */
  public class HostsAdapter extends BaseExpandableListAdapter {

    public final HostsFragment fragment = HostsFragment.this;

    public final List<HostGroup> groups;

    public HostsAdapter(List<HostGroup> groups) {
      this.groups = new ArrayList<>(groups);
    }

    @Override
    public int getGroupCount() {
      return this.groups.size();
    }

    @Override
    public int getChildrenCount(int groupIndex) {
      List<Host> hosts = this.groups.get(groupIndex).hosts;

      if (hosts == null) {
        return 0;
      }

      return hosts.size();
    }

    @Override
    public Object getGroup(int groupIndex) {
      return this.groups.get(groupIndex);
    }

    @Override
    public Object getChild(int groupIndex, int childIndex) {
      return this.groups.get(groupIndex).hosts.get(childIndex);
    }

    @Override
    public long getGroupId(int groupIndex) {
      return groupIndex;
    }

    @Override
    public long getChildId(int groupIndex, int childIndex) {
      return childIndex;
    }

    @Override
    public boolean hasStableIds() {
      return true;
    }

    /**
     * Reuses a recycled row through the holder stored in its tag; the checkbox listener is
     * replaced on each bind so it targets the group now shown.
     */
    @Override
    public View getGroupView(int groupIndex, boolean isExpanded, View convertView, ViewGroup parent) {
      GroupHolder holder;

      if (convertView == null) {
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hosts_group, parent, false);

        holder = new GroupHolder(convertView);
        convertView.setTag(holder);
      }

      holder = (GroupHolder) convertView.getTag();
      HostGroup group = this.groups.get(groupIndex);

      holder.nameText.setText(group.name);
      holder.checkBox.setChecked(group.selected);
      holder.checkBox.setOnClickListener(new ToggleGroupClickListener(this, groupIndex));

      return convertView;
    }

    /**
     * Status colour follows host.index: 2 gives green, 3 red, and 0, 1 or any other value grey;
     * eventPingPerformed writes 2 or 3. E.g. index 3 makes item.index - 1 equal 2, the red case.
     */
    @Override
    public View getChildView(int groupIndex, int childIndex, boolean isLastChild, View convertView, ViewGroup parent) {
      ChildHolder holder;

      if (convertView == null) {
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hosts_child, parent, false);

        holder = new ChildHolder(convertView);
        convertView.setTag(holder);
      }

      holder = (ChildHolder) convertView.getTag();
      Host item = this.groups.get(groupIndex).hosts.get(childIndex);

      holder.nameText.setText(item.hostName);
      holder.checkBox.setChecked(item.checked);
      holder.checkBox.setOnClickListener(new ToggleChildClickListener(this, groupIndex, childIndex));

      if (item.index != 0) {
        switch (item.index - 1) {
          case 1:
            holder.statusView.setBackgroundResource(R.drawable.host_state_green);
            break;
          case 2:
            holder.statusView.setBackgroundResource(R.drawable.host_state_red);
            break;
          default:
            holder.statusView.setBackgroundResource(R.drawable.host_state_grey);
            break;
        }
      } else {
        holder.statusView.setBackgroundResource(R.drawable.host_state_grey);
      }

      return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
    }

    /**
     * Stores expansion on the group so setupHostsList can restore it after the adapter is rebuilt.
     */
    @Override
    public void onGroupCollapsed(int groupPosition) {
      this.groups.get(groupPosition).expanded = false;

      super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
      this.groups.get(groupPosition).expanded = true;

      super.onGroupExpanded(groupPosition);
    }


    public class GroupHolder {

      public final TextView nameText;
      public final CheckBox checkBox;

      public GroupHolder(View v) {
        nameText = v.findViewById(com.alsarex.adminhands.R.id.name);
        checkBox = v.findViewById(com.alsarex.adminhands.R.id.check);
      }

    }

    public class ChildHolder {

      public final TextView nameText;
      public final CheckBox checkBox;
      public final FrameLayout statusView;

      public ChildHolder(View v) {
        nameText = v.findViewById(com.alsarex.adminhands.R.id.name);
        checkBox = v.findViewById(com.alsarex.adminhands.R.id.check);
        statusView = v.findViewById(R.id.status);
      }

    }

  }

  /**
   * Looks the entry up again by position and casts it by protocol: SSH and TELNET entries are
   * TerminalConnectionInfo, FTP and SFTP entries are FtpInfo. The yes listener gets the bridge or
   * client and the position; other protocols show no dialog.
   */
  public final void onConnectionClicked(ConnectionInfo info, final int position) {
    if (info.getProtocol() == TabProtocol.SSH || info.getProtocol() == TabProtocol.TELNET) {
      TerminalConnectionInfo info1 = (TerminalConnectionInfo) connectionAdapter.connections.get(position);
      // Create and show the dialog.
      final TerminalBridge bridge = info1.bridge;

      DialogHelper.showQuestionDialog(getActivity(),
        getString(com.alsarex.adminhands.R.string.exit_attempt),
        getString(com.alsarex.adminhands.R.string.yes),
        getString(com.alsarex.adminhands.R.string.no),
        new DisconnectDialogListener(this, bridge, position), new DialogDismissClickListener(this)
        );
    } else if (info.getProtocol() == TabProtocol.FTP || info.getProtocol() == TabProtocol.SFTP) {
      FtpInfo info1 = (FtpInfo) this.connectionAdapter.connections.get(position);
      final TransferClient client = info1.info;

      DialogHelper.showQuestionDialog(
        getActivity(), getString(com.alsarex.adminhands.R.string.exit_attempt),
        getString(com.alsarex.adminhands.R.string.yes), getString(com.alsarex.adminhands.R.string.no),
          new DisconnectHostDialogListener(this, client, position),
          new ClearAdapterDialogListener(this)
      );
    }
  }

  /**
   * Skipped until the adapter exists. The adapter's list also becomes the cached model, so a later
   * onResume uses it without reloading.
   */
  public final void saveHosts() {
    if ((hostsAdapter == null) || (hostsAdapter.groups == null)) {
      return;
    }
    GroupList model = new GroupList();
    model.groups = hostsAdapter.groups;

    HostsRepository.cachedModel = model;
    HostsRepository.INSTANCE.saveHosts(getActivity(), model, null);
  }

  /**
   * Builds the menu from the host's services: an SSH service adds SSH, SFTP and monitor entries,
   * Telnet and FTP services add one each, and the rows appear in the order SSH, Telnet, FTP, SFTP,
   * monitor.
   */
  public final void showConnectMenu(final Host host) {

    KeyMenuAdapter dialogAdapter = new KeyMenuAdapter(getActivity(), true);
    if (host.findService(SshServiceModel.class) != null) {
      dialogAdapter.add(new KeyMenuItem(0, R.string.connect_ssh,
        new HostPrimaryClickListener(this, host)));
    }

    if (host.findService(TelnetService.class) != null) {
      dialogAdapter.add(new KeyMenuItem(0, R.string.connect_telnet,
        new ShowDialogClickListener(this, host)));
    }

    if (host.findService(FtpService.class) != null) {
      dialogAdapter.add(new KeyMenuItem(0, R.string.connect_ftp,
        new HostSecondaryClickListener(this, host)));
    }

    if (host.findService(SshServiceModel.class) != null)
      dialogAdapter.add(new KeyMenuItem(0, R.string.connect_sftp,
        new HostConnectClickListener(this, host)));

    if (host.findService(SshServiceModel.class) != null)
      dialogAdapter.add(new KeyMenuItem(0, getString(R.string.monitor_title),
        new OpenMonitorListener(this, host)));

    MenuDialog.Params params = new MenuDialog.Params(getActivity());
    params.title = getString(R.string.connect_title, host.hostName);
    params.items = dialogAdapter;

    new MenuDialog(params).show();
  }

  /**
   * The message depends on whether an older purchase is recorded; the positive button opens the
   * purchase screen and the negative one only closes the dialog.
   */
  public final void showUnlockDialog() {
    final Activity activity = this.getActivity();

    if (activity == null) {
      return;
    }

    int defaultMessage =
      PurchaseRouter.isOldFeatureBought(getActivity()) ? R.string.hosts_locked_old : R.string.hosts_locked_new;

    SimpleDialog.showQuestion(activity, defaultMessage, new SimpleDialog.InputListener() {
      @Override
      public void onPositive(AlertDialog dialog, String input) {
        dialog.dismiss();

        PurchaseRouter.openPurchaseScreen(activity);
      }

      @Override
      public void onNegative(AlertDialog dialog, String input) {
        dialog.dismiss();
      }
    });
  }

  /**
   * With connections, the strip is shown and the host container gets a bottom margin of
   * navbar_size; with none, the margin goes back to 0 and the strip is hidden. requestLayout runs
   * only when the margin actually changes.
   */
  public final void updateListVisibility() {
    if (connectionAdapter.connections.size() > 0) {
      connectionsList.setVisibility(View.VISIBLE);

      if (containerLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
        int bottomMargin = (int) getResources().getDimension(com.alsarex.adminhands.R.dimen.navbar_size);

        ViewGroup.MarginLayoutParams marginLayoutParams =
            (ViewGroup.MarginLayoutParams) containerLayout.getLayoutParams();
        if (bottomMargin != marginLayoutParams.bottomMargin) {
          marginLayoutParams.setMargins(marginLayoutParams.leftMargin, marginLayoutParams.topMargin,
              marginLayoutParams.rightMargin, bottomMargin);
          containerLayout.requestLayout();
        }
      }

    } else {

      if (containerLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
        int bottomMargin = 0;
        ViewGroup.MarginLayoutParams marginLayoutParams =
            (ViewGroup.MarginLayoutParams) containerLayout.getLayoutParams();
        if (marginLayoutParams.bottomMargin == bottomMargin) {
          return;
        }

        marginLayoutParams.setMargins(marginLayoutParams.leftMargin, marginLayoutParams.topMargin,
            marginLayoutParams.rightMargin, bottomMargin);
        containerLayout.requestLayout();
      }

      connectionsList.setVisibility(View.GONE);
    }
  }

}
