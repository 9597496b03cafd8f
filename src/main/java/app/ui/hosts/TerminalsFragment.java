/*
 * Lists the live terminal sessions held by the TerminalManager service and lets the user close one
 * by swiping it left. On resume it loads the hosts model if none is cached, then the ActionStack
 * if it has no actions, passing itself as the callback each time. After that, refresh binds the
 * service and builds the list. The terminalManager field is shared by the service callbacks and
 * the adapter. It stays null until binding completes, and while it is null the list is empty, so
 * the list is rebuilt again once the service connects. A swipe only opens a confirmation dialog;
 * the dialog's listener later removes the row through removeTerminal.
 */
package app.ui.hosts;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bus.BusProvider;
import app.callback.Dismissable;
import app.callback.Refreshable;
import app.documents.ActionStack;
import app.billing.TransferClient;
import app.common.HostsRepository;
import app.files.decoration.ItemSpacingDecoration;
import app.filter.DragCallback;
import app.hostinfo.ConnectionInfo;
import app.hostinfo.FtpInfo;
import app.hostinfo.TerminalConnectionInfo;
import app.model2.GroupList;
import app.model2.Host;
import app.model2.HostGroup;
import app.util.dialog.SimpleDialog;
import app.util.list.ItemRemoveListener;
import me.syvavik.common.helpers.TabProtocol;
import app.util3.DialogHelper;
import app.util2.Helpers;

import java.util.ArrayList;
import java.util.List;

import me.syvavik.common.widgets.HeaderBar;
import com.alsarex.adminhands.R;

import org.talrelix.service.TerminalBridge;
import org.talrelix.service.TerminalManager;

public class TerminalsFragment extends Fragment implements DragCallback.ItemMoveListener, ItemRemoveListener, Dismissable, Refreshable {

    public static final int DEFAULT_FLAGS = 0;

    public TerminalAdapter adapter;
    /**
     * Kept so the spacing decoration is added once, even though setupRecyclerView runs on every
     * refresh and every service connection. Without this check the spacing would stack up.
     */
    public RecyclerView.ItemDecoration itemDecoration;

    /**
     * Any callbacks still queued on this handler are dropped in onDestroyView.
     */
    public final Handler handler = new Handler();

    public HeaderBar headerBar;
    public RecyclerView terminalList;
    public TextView emptyView;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. While it is null, a new
     * TerminalAdapter starts with no rows.
     */
    public TerminalManager terminalManager = null;

    /**
     * ItemMoveListener callback registered through DragCallback in setupRecyclerView. It removes
     * nothing here and only asks for confirmation for the entry at index to.
     */
    @Override
    public void onItemMoved(RecyclerView.ViewHolder viewHolder, int from, int to) {
        confirmDisconnect(adapter.items.get(to), to);
    }

    /**
     * Removes one row with an item-removed notice. Example: with rows [a, b] and to = 0, b moves
     * to index 0 and one row remains. When no rows remain, the empty view replaces the list.
     */
    @Override
    public void removeTerminal(final int to) {
        adapter.items.remove(to);
        adapter.notifyItemRangeRemoved(to, 1);
        if (adapter.items.size() <= 0) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.terminalList.setVisibility(View.GONE);
        }
    }

    /**
     * With no ActionStack actions loaded yet, the stack is read from file with this fragment as
     * the callback. Otherwise the list is refreshed right away.
     */
    @Override
    public void dismiss() {
        if (ActionStack.INSTANCE.actions == null) {
            ActionStack.INSTANCE.loadFromFile(getActivity(), this);
        } else {
            refresh();
        }
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running. The list is built straight after
     * the bind call, possibly while terminalManager is still null, and onServiceConnected builds
     * it again.
     */
    @Override
    public void refresh() {
        Activity context = this.getActivity();
        if (context != null) {
            context.bindService(new Intent(context, TerminalManager.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
        setupRecyclerView();
    }

    /**
     * Replaces the adapter on each call, so the rows always reflect the manager's current bridges.
     * It does nothing before onViewCreated has set terminalList.
     */
    public final void setupRecyclerView() {
        if (terminalList != null) {
            Context context = terminalList.getContext();
            int spacing = getResources().getDimensionPixelOffset(R.dimen.default_spacing_small);

            terminalList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            adapter = new TerminalAdapter();
            terminalList.setAdapter(adapter);
            if (itemDecoration == null) {
                itemDecoration = new ItemSpacingDecoration(spacing);
                terminalList.addItemDecoration(itemDecoration);
            }
            // Rows are swiped to the left only, and this fragment receives the result as the
            // listener.
            DragCallback callback = new DragCallback(DEFAULT_FLAGS, ItemTouchHelper.LEFT, this);
            ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(terminalList);

            // The fall-down animation is set and scheduled after the adapter is attached, so the
            // rows animate in on every rebuild.
            int resId = com.alsarex.adminhands.R.anim.layout_fall_down;
            Context currentContext = terminalList.getContext();
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(currentContext, resId);
            terminalList.setLayoutAnimation(controller);
            RecyclerView.Adapter adapter = terminalList.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            terminalList.scheduleLayoutAnimation();
        }
    }

    /**
     * Chooses the dialog by protocol. SSH and telnet rows get a yes/no question with
     * TerminalRetryDialogListener and CancelClickListener. FTP and SFTP rows get a SimpleDialog
     * question with ConfirmDisconnectListener. Any other protocol shows nothing. The bridge is
     * fetched again from the adapter by position and cast to the subclass that matches the
     * protocol.
     */
    public final void confirmDisconnect(ConnectionInfo info, int position) {
        if (info.getProtocol() == TabProtocol.SSH || info.getProtocol() == TabProtocol.TELNET) {
            TerminalBridge bridge = ((TerminalConnectionInfo) adapter.items.get(position)).bridge;
            DialogHelper.showQuestionDialog(getActivity(),
                    getString(R.string.exit_attempt),
                    getString(R.string.yes),
                    getString(R.string.no),
                    new TerminalRetryDialogListener(this, bridge, position),
                    new CancelClickListener(this));
        } else if (info.getProtocol() == TabProtocol.FTP || info.getProtocol() == TabProtocol.SFTP) {
            TransferClient bridge = ((FtpInfo) adapter.items.get(position)).info;
            SimpleDialog.showQuestion(getActivity(), R.string.exit_attempt, new ConfirmDisconnectListener(this, bridge, position));
        }
    }

    /**
     * Inner class, so it reads the enclosing fragment's terminalManager, emptyView and
     * terminalList directly.
     */
    public class TerminalAdapter extends RecyclerView.Adapter<TerminalAdapter.TerminalViewHolder> {

        public final List<ConnectionInfo> items;
        public final TerminalsFragment fragment = TerminalsFragment.this;

        /**
         * Builds one TerminalConnectionInfo per manager bridge and switches between the empty view
         * and the list as a side effect. emptyView and terminalList must already be set when this
         * runs.
         */
        public TerminalAdapter() {
            final List<TerminalBridge> bridges = (terminalManager != null) ? terminalManager.bridges : new ArrayList<>();
            // Fill hosts based on bridges
            items = new ArrayList<>();
            for (int i = 0; i < bridges.size(); i++) {
                TerminalBridge bridge = bridges.get(i);
                Long sessionId = bridges.get(i).selectionId;
                GroupList cachedModel = HostsRepository.cachedModel;
                Host host = null;
                // The label lets a match leave both nested loops at once. If no cached host has
                // the bridge's selectionId, host stays null and the row is still added.
                loop:
                if (cachedModel != null && cachedModel.groups != null) {
                    for (HostGroup groupItem : cachedModel.groups) {
                        if (groupItem.hosts != null) {
                            for (Host hostItem : groupItem.hosts) {
                                if (sessionId == hostItem.id) {
                                    host = hostItem;
                                    break loop;
                                }
                            }
                        }
                    }
                }
                items.add(new TerminalConnectionInfo(bridge, host));
            }
            if (items.size() > 0) {
                emptyView.setVisibility(View.GONE);
                terminalList.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                terminalList.setVisibility(View.GONE);
            }
        }

        @Override
        public TerminalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = Helpers.inflateView(parent, com.alsarex.adminhands.R.layout.row_item_terminal, parent, false);
            return new TerminalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TerminalViewHolder holder, int position) {
            ConnectionInfo item = items.get(position);
            holder.protocolText.setText(item.getProtocolName());
            holder.addressText.setText(item.getUserHost());
            holder.hostnameText.setText(item.getHost());
            // A click passes the row's item to HostActionClickListener. A long press passes the
            // position captured at bind time.
            holder.container.setOnClickListener(new HostActionClickListener(this, item));
            holder.container.setOnLongClickListener(new HostLongPressListener(this, position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class TerminalViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout container;
            public TextView protocolText;
            public TextView addressText;
            public TextView hostnameText;

            public TerminalViewHolder(View itemView) {
                super(itemView);
                RelativeLayout wrapper = itemView.findViewById(com.alsarex.adminhands.R.id.view_background);
                container = itemView.findViewById(com.alsarex.adminhands.R.id.view_foreground);
                protocolText = itemView.findViewById(com.alsarex.adminhands.R.id.card_protocol);
                addressText = itemView.findViewById(com.alsarex.adminhands.R.id.card_address);
                hostnameText = itemView.findViewById(com.alsarex.adminhands.R.id.card_hostname);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back listener is set again on every resume and calls FinishActivityClickListener2
        // for this fragment.
        headerBar.setOnBackClickListener(new FinishActivityClickListener2(this));
        // With no cached hosts model, the hosts are loaded first with this fragment as the
        // callback; otherwise dismiss continues the chain directly.
        if (HostsRepository.cachedModel == null) {
            HostsRepository.INSTANCE.loadHosts(getActivity(), this);
        } else {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to TerminalManager's own binder type to reach the service. The
            // list is rebuilt only if the view already exists.
            TerminalManager.TerminalBinder binder = (TerminalManager.TerminalBinder) service;
            terminalManager = binder.getService();
            if (terminalList != null) {
                setupRecyclerView();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            terminalManager = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // headerBar and emptyView are set here; terminalList is set later in onViewCreated.
        final View rootView = inflater.inflate(com.alsarex.adminhands.R.layout.fragment_terminals, container, false);
        headerBar = rootView.findViewById(com.alsarex.adminhands.R.id.headerBar);
        emptyView = rootView.findViewById(com.alsarex.adminhands.R.id.empty_view);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        terminalList = rootView.findViewById(com.alsarex.adminhands.R.id.terminals);
    }

    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        // unbindService is called only when terminalManager is set, that is after
        // onServiceConnected. A fragment stopped before the service connects skips the unbind.
        BusProvider.getInstance().unregister(this);

        if (terminalManager != null) {
            Activity context = getActivity();
            if (context != null) {
                context.unbindService(serviceConnection);
            }
        }
        super.onStop();
    }
}
