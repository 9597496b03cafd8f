package app.ui.hosts;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.syvavik.common.widgets.HeaderBar;
import com.alsarex.adminhands.R;

import org.talrelix.service.TerminalBridge;

import app.billing.ConnectionRegistry;
import app.billing.TransferClient;
import app.callback.Dismissable;
import app.callback.Refreshable;
import app.common.HostsRepository;
import app.documents.ActionStack;
import app.files.decoration.ItemSpacingDecoration;
import app.filter.ItemMoveCallback;
import app.filter.ElevatingTouchCallbackC;
import app.hostinfo.ConnectionInfo;
import app.hostinfo.FtpInfo;
import app.hostinfo.TerminalConnectionInfo;
import app.model2.GroupList;
import app.model2.Host;
import app.model2.HostGroup;
import app.bus.BusProvider;
import app.util2.Helpers;
import app.util3.DialogHelper;
import app.util.list.ItemRemoveListener;
import me.syvavik.common.helpers.TabProtocol;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * Lists open file-transfer connections as cards; a swipe asks to close the connection, and
 * confirmed removals update the empty state.
 */
public class FileServersFragment extends Fragment implements ItemMoveCallback, ItemRemoveListener, Dismissable, Refreshable {
    public static final int DEFAULT_SPACING = 0;
    public TerminalsAdapter adapter;
    public TextView emptyView;
    public HeaderBar headerBar;
    public RecyclerView.ItemDecoration itemDecoration;
    public RecyclerView recyclerView;
    public final Handler handler = new Handler();

    @Override
    public void onItemMoved(RecyclerView.ViewHolder viewHolder, int oldPosition, int newPosition) {
        ConnectionInfo item = this.adapter.items.get(newPosition);
        confirmClose(item, newPosition);
    }

    @Override
    public void removeTerminal(int position) {
        TerminalsAdapter adapter = this.adapter;
        // The list entry and the adapter notice must stay paired, or the RecyclerView state goes
        // out of step.
        adapter.items.remove(position);
        adapter.notifyItemRangeRemoved(position, 1);
        // The last removal switches to the empty view (0 = VISIBLE, 8 = GONE).
        if (adapter.items.size() <= 0) {
            emptyView.setVisibility(0);
            recyclerView.setVisibility(8);
        }
    }

    @Override
    public void dismiss() {
        ActionStack obj2 = ActionStack.INSTANCE;
        if (obj2.actions == null) {
            obj2.loadFromFile(getActivity(), this);
        } else {
            refresh();
        }
    }

    @Override
    public void refresh() {
        RecyclerView rv = recyclerView;
        if (rv == null) return;
        int rawVisual = getResources().getDimensionPixelOffset(R.dimen.default_spacing_small);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext(), RecyclerView.VERTICAL, false));
        TerminalsAdapter adapter = this.adapter = new TerminalsAdapter();
        rv.setAdapter(adapter);
        // The decoration is added only once; adding it on every refresh would stack the spacing.
        if (this.itemDecoration == null) {
            ItemSpacingDecoration itemDecoration = new ItemSpacingDecoration(rawVisual);
            this.itemDecoration = itemDecoration;
            rv.addItemDecoration(itemDecoration);
        }
        // The touch helper is attached anew on every refresh.
        ElevatingTouchCallbackC call = new ElevatingTouchCallbackC(0, ItemTouchHelper.LEFT, this);
        ItemTouchHelper t = new ItemTouchHelper(call);
        t.attachToRecyclerView(rv);
        RecyclerView rv2 = recyclerView;
        LayoutAnimationController ac = AnimationUtils.loadLayoutAnimation(rv2.getContext(),
                com.alsarex.adminhands.R.anim.layout_fall_down);
        rv2.setLayoutAnimation(ac);
        // Full data change, so the fall-down layout animation plays over every item.
        rv2.getAdapter().notifyDataSetChanged();
        rv2.scheduleLayoutAnimation();
    }

    /**
     * Shows the close prompt by protocol; SSH and Telnet items hold a bridge, FTP and SFTP a
     * transfer client, and any other protocol gets no prompt.
     */
    public final void confirmClose(ConnectionInfo item, int position) {
        if (item.getProtocol() != TabProtocol.SSH && item.getProtocol() != TabProtocol.TELNET) {
            if (item.getProtocol() == TabProtocol.FTP || item.getProtocol() == TabProtocol.SFTP) {
                // The cast relies on items at this position being FtpInfo for these protocols.
                FtpInfo fInfo = (FtpInfo) this.adapter.items.get(position);
                TransferClient server = fInfo.info;
                DialogHelper.showQuestionDialog(
                        this.getActivity(),
                        this.getString(R.string.exit_attempt),
                        this.getString(R.string.yes),
                        this.getString(R.string.no),
                        new ServerDisconnectClickListener(this, server, position),
                        new DismissClickListener2(this)
                );
            }
        } else {
            // The cast relies on terminal protocols being wrapped in TerminalConnectionInfo; the
            // adapter itself only builds FtpInfo.
            TerminalConnectionInfo info = (TerminalConnectionInfo) this.adapter.items.get(position);
            TerminalBridge bridge = info.bridge;
            DialogHelper.showQuestionDialog(
                this.getActivity(),
                this.getString(R.string.exit_attempt),
                this.getString(R.string.yes),
                this.getString(R.string.no),
                    new TerminalConnectClickListener(this, bridge, position),
                    new ClearSelectionClickListener(this)
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(com.alsarex.adminhands.R.layout.fragment_file_server, viewGroup, false);

        this.headerBar = (HeaderBar) rootView.findViewById(com.alsarex.adminhands.R.id.headerBar);
        this.emptyView = (TextView) rootView.findViewById(com.alsarex.adminhands.R.id.empty_view);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending posts so none run against a destroyed view.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.headerBar.setOnBackClickListener(new CloseActivityClickListener(this));
        HostsRepository repository = HostsRepository.INSTANCE;
        // The host model must be cached before the adapter can map connections to hosts; the
        // loader calls back when done.
        if (HostsRepository.cachedModel == null) {
            repository.loadHosts(getActivity(), this);
        } else {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers with the bus while started; it is unregistered in onStop so no events arrive
        // while stopped.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.recyclerView = (RecyclerView) view.findViewById(com.alsarex.adminhands.R.id.terminals);
    }

    public class TerminalsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final FileServersFragment fragment = FileServersFragment.this;
        public final List<ConnectionInfo> items;

        /**
         * One item per registered connection; host stays null when no host with the connection's
         * hostId is found.
         */
        public TerminalsAdapter() {
            List<TransferClient> arrayList = ConnectionRegistry.connections;
            ArrayList<ConnectionInfo> list = new ArrayList<ConnectionInfo>();
            this.items = list;
            if (arrayList != null) {
                for (int i = 0; i < arrayList.size(); i = i + 1) {
                    TransferClient transferClient = arrayList.get(i);
                    Long l = transferClient.hostId;
                    GroupList model = HostsRepository.cachedModel;
                    Host host = null;
                    // Look up the host this connection belongs to
                    if (model != null && l != null) {
                        List<HostGroup> v2 = model.groups;
                        if (v2 != null) {
                            for (HostGroup hostGroup2 : v2) {
                                if (hostGroup2.hosts != null && !hostGroup2.hosts.isEmpty()) {
                                    for (Host host3 : hostGroup2.hosts) {
                                        // Only reached when the connection has a hostId.
                                        if (l.longValue() != host3.id) {
                                            continue;
                                        }
                                        host = host3;
                                        break;
                                    }
                                    if (host != null) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    FtpInfo item = new FtpInfo(transferClient, host);
                    this.items.add(item);
                }
            }
            // The constructor also sets visibility, so emptyView and recyclerView must exist
            // before the adapter is built.
            if (this.items.size() > 0) {
                emptyView.setVisibility(8);
                recyclerView.setVisibility(0);
            } else {
                emptyView.setVisibility(0);
                recyclerView.setVisibility(8);
            }
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            TerminalViewHolder holder = (TerminalViewHolder) viewHolder;
            ConnectionInfo info;
            {
                info = this.items.get(i);
                holder.protocolText.setText(info.getProtocolName());
                holder.addressText.setText(info.getUserHost());
                holder.hostnameText.setText(info.getHost());
                // The long click captures the position at bind time; it goes stale if items move
                // without a rebind.
                holder.background.setOnClickListener(new TerminalItemClickListener(this, info));
                holder.background.setOnLongClickListener(new GroupLongClickListener(this, i));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = Helpers.inflateView(viewGroup, com.alsarex.adminhands.R.layout.row_item_terminal, viewGroup, false);
            TerminalViewHolder obj = new TerminalViewHolder(v);
            return obj;
        }

        public class TerminalViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout background;
            public TextView protocolText;
            public TextView addressText;
            public TextView hostnameText;

            public TerminalViewHolder(View view) {
                super(view);
                RelativeLayout bgView = (RelativeLayout) view.findViewById(com.alsarex.adminhands.R.id.view_background);
                // Clicks are taken on the foreground layer; the background view found above is not
                // stored.
                this.background = (RelativeLayout) view.findViewById(com.alsarex.adminhands.R.id.view_foreground);
                TextView protocolText = (TextView) view.findViewById(com.alsarex.adminhands.R.id.card_protocol);
                this.protocolText = protocolText;
                TextView addressText = (TextView) view.findViewById(com.alsarex.adminhands.R.id.card_address);
                this.addressText = addressText;
                TextView hostnameText = (TextView) view.findViewById(com.alsarex.adminhands.R.id.card_hostname);
                this.hostnameText = hostnameText;
            }
        }
    }
}
