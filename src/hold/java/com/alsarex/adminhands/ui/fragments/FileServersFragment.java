/*
 * Lists the saved server entries from ServerStore as swipeable cards and lets the user close one
 * after a yes/no prompt. onResume first loads credentials through AppState if there are none, and
 * HostLoader calls back into onHostsLoaded. That call binds SessionManager if it has no service,
 * and otherwise goes straight to setupList. setupList builds a TerminalAdapter, which matches each
 * entry's hostId against the hosts in the credential groups. A left swipe calls confirmClose,
 * which picks SSH/Telnet or FTP/SFTP listeners by protocol. onItemRemoved then drops the row and
 * shows the empty view once no rows remain.
 */
package com.alsarex.adminhands.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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

import app.shared.core.AppState;
import app.shared.core.HostLoader;
import app.shared.core.service.SessionManager;
import app.shared.core.storage.ServerEntry;
import app.shared.core.storage.ServerStore;
import app.shared.core.items.FileItem;
import app.shared.core.items.ServerItem;
import app.shared.core.items.TerminalItem;
import app.shared.core.callbacks.HostSelectionListener;
import app.shared.core.callbacks.ItemRemovalListener;
import app.shared.core.hosts.Host;
import app.shared.core.hosts.HostGroup;
import app.shared.core.ui.decoration.SpacingItemDecoration;
import app.shared.core.ui.listeners.FileServersBackListener;
import app.shared.core.ui.listeners.FtpCancelListener;
import app.shared.core.ui.listeners.FtpConfirmListener;
import app.shared.core.ui.listeners.ItemClickListener;
import app.shared.core.ui.listeners.ItemLongClickListener;
import app.shared.core.ui.listeners.SshCancelListener;
import app.shared.core.ui.listeners.SshConfirmListener;
import app.shared.core.ui.swipe.SwipeCallback;
import app.shared.core.ui.swipe.SwipeHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alsarex.adminhands.R;

import common.util.core.AppPrefs;
import common.util.core.protocol.Protocol;
import common.util.core.callbacks.DialogResultListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.syvavik.common.widgets.HeaderBar;

import org.talrelix.service.TerminalBridge;

public class FileServersFragment extends Fragment implements SwipeHelper.SwipeListener, DialogResultListener, HostSelectionListener, ItemRemovalListener {

    @BindView(R.id.headerBar)
    public HeaderBar mHeaderBar;

    @BindView(R.id.empty_view)
    public TextView mEmptyView;

    /**
     * Assigned in onViewCreated, not by ButterKnife, so it stays null until that callback has run;
     * setupList checks for this.
     */
    public RecyclerView terminalList;
    public TerminalAdapter adapter;
    public RecyclerView.ItemDecoration itemDecoration;
    /**
     * Created with the fragment, so it is tied to the thread that constructs it.
     */
    public final Handler handler = new Handler();

    public static final int UNSET = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_server, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every pending callback and message on this handler, so nothing queued runs after
        // the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mHeaderBar.setOnBackClickListener(new FileServersBackListener(this));
        // The credentials are null until AppState.load has run. After that, each resume skips
        // loading and goes straight to onHostsLoaded.
        if (AppState.INSTANCE.credentials == null) {
            AppState.INSTANCE.load(this.getActivity(), new HostLoader(AppState.INSTANCE, this));
        } else {
            onHostsLoaded();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        g.a.a.a.f().d(this);
    }

    @Override
    public void onStop() {
        g.a.a.a.f().f(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        terminalList = (RecyclerView) view.findViewById(R.id.terminals);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {
        // The position comes from the swipe, and the item is looked up only to read its protocol
        // in confirmClose.
        ServerItem item = adapter.items.get(position);
        ServerItem sameItem = adapter.items.get(position);
        this.confirmClose(item, position);
    }

    @Override
    public void onItemRemoved(int position) {
        // The removal happens before the notify so the adapter count already matches when
        // RecyclerView asks for it. Rows only become visible again when setupList builds a new
        // adapter that has entries.
        adapter.items.remove(position);
        adapter.notifyItemRemoved(position);
        if (adapter.items.size() <= 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            terminalList.setVisibility(View.GONE);
        }
    }

    /**
     * Public methods
     */

    @Override
    public void onHostsLoaded() {
        // Binding happens only while SessionManager has no service; once it has one, the list is
        // built directly.
        if (SessionManager.INSTANCE.service == null) {
            SessionManager.INSTANCE.bind(this.getActivity(), this);
        } else {
            setupList();
        }
    }

    @Override
    public void setupList() {
        // onResume can run this before terminalList is set, and the guard skips list setup in that
        // case. TerminalAdapter's constructor also needs terminalList and mEmptyView.
        if(terminalList != null) {
            Context context = terminalList.getContext();
            final int spacingInPixels = getResources().getDimensionPixelOffset(R.dimen.default_spacing_small);
            terminalList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            // A new adapter is built on every call, so each resume reloads the rows from
            // ServerStore.servers.
            adapter = new TerminalAdapter();
            terminalList.setAdapter(adapter);
            // setupList can run on every resume, and without this check each run would add another
            // decoration and the spacing would stack.
            if (itemDecoration == null) {
                itemDecoration = new SpacingItemDecoration(spacingInPixels);
                terminalList.addItemDecoration(itemDecoration);
            }
            // ItemTouchHelper.LEFT with this fragment as listener routes left swipes to onSwiped.
            SwipeCallback swipeCallback = new SwipeCallback(0, ItemTouchHelper.LEFT, this);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
            itemTouchHelper.attachToRecyclerView(terminalList);

            final RecyclerView recyclerView = this.terminalList;
            final Context context2 = recyclerView.getContext();
            final LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(context2, R.anim.layout_fall_down);
            recyclerView.setLayoutAnimation(layoutAnimationController);

            // The notify refreshes the rows, and the animation then runs on the next layout pass,
            // so the cards fall in each time the list is rebuilt.
            recyclerView.getAdapter().notifyDataSetChanged();
            recyclerView.scheduleLayoutAnimation();
        }

    }

    /**
     * Private methods
     */
    public final void confirmClose(ServerItem server, int idx) {
        if (server.getProtocol() == Protocol.SSH || server.getProtocol() == Protocol.TELNET) {
            TerminalBridge bridge = ((TerminalItem)adapter.items.get(idx)).bridge;
            AppPrefs.confirm(getActivity(),
                    getString(R.string.exit_attempt), getString(R.string.yes), getString(R.string.no),
                    new SshConfirmListener(this, bridge, idx),
                    new SshCancelListener(this)
            );
        } else if (server.getProtocol() == Protocol.FTP || server.getProtocol() == Protocol.SFTP) {
            ServerEntry entry = ((FileItem)adapter.items.get(idx)).entry;
            AppPrefs.confirm(getActivity(),
                    getString(R.string.exit_attempt), getString(R.string.yes), getString(R.string.no),
                    new FtpConfirmListener(this, entry, idx),
                    new FtpCancelListener(this)
            );
        }
    }

    /**
     * Internal classes
     */
    public class TerminalAdapter extends RecyclerView.Adapter {
        /**
         * Holds one FileItem per ServerEntry, in ServerStore order, so a row's position matches
         * its entry's index.
         */
        public List<ServerItem> items;

        public TerminalAdapter() {
            // A null servers list leaves items empty, and the empty view is shown.
            List<ServerEntry> servers = ServerStore.servers;
            items = new ArrayList<ServerItem>();
            if (servers != null) {
                for (int i = 0; i < servers.size(); i++) {
                    ServerEntry entry = servers.get(i);
                    Host host = null;
                    Long serverId = servers.get(i).hostId;

                    if (AppState.INSTANCE.credentials != null && AppState.INSTANCE.credentials.groups != null) {
                        // The labelled break stops at the first match across all groups. For
                        // example, with hostId 7 and groups A holding hosts 3 and 7 and B holding
                        // 7, A's host is used. Groups whose hosts are null or empty are skipped.
                        searchLoop:
                        for (HostGroup group : AppState.INSTANCE.credentials.groups) {
                            if (group.hosts == null || group.hosts.size() == 0) {
                                continue;
                            }

                            for (Host hostCandidate : group.hosts) {
                                if (serverId == hostCandidate.id) {
                                    host = hostCandidate;
                                    break searchLoop;
                                }
                            }
                        }
                    }

                    // If no host matched, or there are no credentials, the item is created with a
                    // null host.
                    items.add(new FileItem(entry, host));
                }
            }

            if (items.size() > 0) {
                mEmptyView.setVisibility(View.GONE);
                terminalList.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                terminalList.setVisibility(View.GONE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_item_terminal, parent, false);
            return new TerminalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final TerminalViewHolder terminalViewHolder = (TerminalViewHolder) viewHolder;
            final ServerItem serverItem = items.get(position);
            terminalViewHolder.protocolText.setText(serverItem.getProtocolName());
            terminalViewHolder.addressText.setText(serverItem.getAddress());
            terminalViewHolder.hostnameText.setText(serverItem.getHostname());
            terminalViewHolder.foreground.setOnClickListener(new ItemClickListener(this, serverItem));
            // The long-click listener captures the position at bind time, so it refers to the slot
            // the row had when it was last bound.
            terminalViewHolder.foreground.setOnLongClickListener(new ItemLongClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class TerminalViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout foreground;
            public TextView protocolText;
            public TextView addressText;
            public TextView hostnameText;

            /**
             * Only the foreground and the three text views are kept; the swipe background is
             * looked up here but not stored.
             */
            public TerminalViewHolder(View view) {
                super(view);
                RelativeLayout background = (RelativeLayout) view.findViewById(R.id.view_background);
                foreground = (RelativeLayout) view.findViewById(R.id.view_foreground);
                protocolText = (TextView) view.findViewById(R.id.card_protocol);
                addressText = (TextView) view.findViewById(R.id.card_address);
                hostnameText = (TextView) view.findViewById(R.id.card_hostname);
            }
        }
    }
}
