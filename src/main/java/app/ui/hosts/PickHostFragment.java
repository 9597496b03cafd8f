package app.ui.hosts;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.ui.activities.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.common.HostsRepository;
import app.billing2.PurchaseRouter;
import app.callback.Dismissable;
import app.callback.Finishable;
import app.model2.GroupList;
import app.model2.Host;
import app.model2.HostGroup;
import app.util.dialog.SimpleDialog;
import app.util2.Helpers;
import me.syvavik.common.widgets.HeaderBar;

/**
 * Lets the user pick one host and returns its id as the activity result.
 */
public class PickHostFragment extends Fragment implements Dismissable, Finishable {
    public ExpandableListView list;
    public HostListAdapter adapter;

    public HeaderBar header;

    /**
     * Converts a group and child position into a running index over all groups. For example, with
     * groups of 2 and 3 hosts, group 1 child 0 gives 2. Every earlier group must have a non-null
     * host list.
     */
    public static int flatIndex(PickHostFragment fragment, int group, int child) {
        Objects.requireNonNull(fragment);
        int flat = 0;
        for (int i = 0; i < group; ++i) {
            flat += fragment.adapter.groups.get(i).hosts.size();
        }

        flat += child;
        return flat;
    }

    public static void showLockedDialog(PickHostFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            SimpleDialog.showQuestion(activity, PurchaseRouter.isOldFeatureBought(fragment.getActivity())
                            ? R.string.hosts_locked_old : R.string.hosts_locked_new,
                    new PremiumDialogListener(fragment, activity));
        }
    }

    @Override
    public void dismiss() {
        // A null cached model means no hosts are loaded.
        HostsRepository repository = HostsRepository.INSTANCE;

        GroupList cachedModel = HostsRepository.cachedModel;
        boolean isSessionCreated = true;
        if (cachedModel != null) {
            isSessionCreated = false;
        }

        if (isSessionCreated) {
            // no hosts loaded: schedule the login screen and restart the process
            Intent intent = new Intent(this.getContext(), LoginActivity.class);
            // Schedules the login screen for now and kills the process, so the app restarts from
            // login with fresh state. The current activity does not come back.
            PendingIntent activity = PendingIntent.getActivity(getContext(), 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarm = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
            alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 0L, activity);
            System.exit(0);
        } else {
            getActivity();
            // Rebuilds the adapter from the cached groups and reopens the groups that were stored
            // as expanded.
            HostListAdapter hostAdapter = new HostListAdapter(HostsRepository.cachedModel.groups);
            adapter = hostAdapter;
            list.setAdapter(hostAdapter);
            for (int i = 0; i < adapter.getGroupCount(); ++i) {
                if (adapter.groups.get(i).expanded) {
                    list.expandGroup(i);
                }
            }
        }
    }

    @Override
    public void finish2() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    /**
     * A null host returns RESULT_CANCELED. Otherwise RESULT_OK is returned with the host id under
     * "hostId".
     */
    public void finishWithHost(Host host) {
        if (host != null) {
            Intent intent = new Intent();
            intent.putExtra("hostId", host.id);
            getActivity().setResult(Activity.RESULT_OK, intent);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }

        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pickhost, container, false);
        header = view.findViewById(com.alsarex.adminhands.R.id.header);
        list = view.findViewById(com.alsarex.adminhands.R.id.list);
        header.setOnBackClickListener(new RunClickListener2(this));
        list.setDivider(null);
        list.setOnItemLongClickListener(new ChildLongClickListener(this));
        list.setOnChildClickListener(new ChildClickListener(this));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        HostsRepository repository = HostsRepository.INSTANCE;
        // Loads the hosts when none are cached. Otherwise the cached list is shown immediately
        // through dismiss.
        if (HostsRepository.cachedModel == null) {
            repository.refreshModel(getActivity(), this);
        } else {
            this.dismiss();
        }
    }

    public class HostListAdapter extends BaseExpandableListAdapter {
        public List<HostGroup> groups;

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return this.groups.get(groupPosition).hosts.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // IDs are positions, so they are stable only while the list order does not change,
            // despite hasStableIds returning true.
            return (long) childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = Helpers.inflateView(parent, R.layout.item_pickhost_child, parent, false);
                convertView.setTag(new HostChildViewHolder(convertView));
            }

            HostChildViewHolder holder = (HostChildViewHolder) convertView.getTag();
            Host host = this.groups.get(groupPosition).hosts.get(childPosition);
            holder.name.setText(host.hostName);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Null host lists count as empty. getChild and getChildView still assume the list is
            // non-null.
            List<Host> hosts = groups.get(groupPosition).hosts;
              if (hosts != null) {
                return hosts.size();
            }
            return 0;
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
            return (long) groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = Helpers.inflateView(parent, R.layout.item_pickhost_group, parent, false);
                convertView.setTag(new HostGroupViewHolder(convertView));
            }

             HostGroupViewHolder holder = (HostGroupViewHolder) convertView.getTag();
            HostGroup g = this.groups.get(groupPosition);
            holder.name.setText(g.name);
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
         * Keeps the expanded flag on the model so dismiss can restore the expanded state after the
         * adapter is rebuilt.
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

        public HostListAdapter(List<HostGroup> groups) {
            super();
            // The list of groups is copied, but the group objects are shared, so expand and
            // collapse flags still change the cached models.
            this.groups = new ArrayList<>(groups);
        }

        public class HostChildViewHolder {
            public TextView name;
            public HostChildViewHolder(View view) {
                super();
                this.name = view.findViewById(com.alsarex.adminhands.R.id.name);
            }
        }

        public class HostGroupViewHolder {
              public final TextView name;
            public HostGroupViewHolder(View view) {
                super();
                this.name = view.findViewById(com.alsarex.adminhands.R.id.name);
            }
        }
    }
}
