/*
 * Builds a menu screen with a vertical list of entries that each open an activity, and a
 * horizontal row of numbered buttons, one for each action held in ActionsStack. Views are bound in
 * onCreateView, where the fixed menu list is filled once. The action row gets a new adapter on
 * every resume, so ActionsStack is read again each time the fragment returns to the foreground.
 * The fragment registers with EventBus on resume and unregisters on pause. Tapping an action
 * button opens ActionsActivity with that action's number.
 */
package com.alsarex.adminhands.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.actions.Action;
import com.alsarex.adminhands.actions.ActionsStack;
import com.alsarex.adminhands.ui.activities.ActionsActivity;
import com.alsarex.adminhands.ui.activities.ExitActivity;
import com.alsarex.adminhands.ui.activities.HostsActivity;
import com.alsarex.adminhands.ui.activities.InformationActivity;
import com.alsarex.adminhands.ui.activities.PasswordGeneratorActivity;
import com.alsarex.adminhands.ui.activities.PurchasesActivity;
import com.alsarex.adminhands.ui.activities.SettingsActivity;

import java.util.List;

import me.syvavik.common.EventBus;
import me.syvavik.common.RecyclerItemClickListener;
import me.syvavik.common.helpers.PrefsHelper;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;
import me.syvavik.common.widgets.HeaderBar;

public class MenuFragment extends Fragment {

    @InjectView(R.id.header)
    HeaderBar mHeaderBar;
    @InjectView(R.id.list)
    RecyclerView mList;
    @InjectView(R.id.actions)
    RecyclerView mActions;

    private RecyclerView.LayoutManager mListLayoutManager;
    private RecyclerView.LayoutManager mActionsLayoutManager;
    private KeyMenuAdapter mListAdapter;
    private ActAdapter mActAdapter;

    /**
     * Maps the tapped position back to the adapter item, so positions depend on the order in which
     * initList added the items.
     */
    private RecyclerItemClickListener.OnItemClickListener mOnItemClickListener = new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Intent intent = new Intent(getActivity(), mListAdapter.getItem(position).getActivityClass());
            getActivity().startActivity(intent);
        }
    };

    public MenuFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        // Must run before initList, because initList dereferences mList, which is null until
        // binding fills it.
        ButterKnife.inject(this, rootView);
        initList();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the registration lasts only while the fragment
        // is resumed.
        EventBus.getInstance().register(this);
        // Runs on every resume rather than once, so the row is rebuilt from ActionsStack after
        // returning from another screen.
        initActions();
    }

    @Override
    public void onPause() {
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * Item order sets list positions: hosts, settings, optional purchases, password generator,
     * information, exit.
     */
    private void initList() {
        mListLayoutManager = new LinearLayoutManager(getActivity());
        mListAdapter = new KeyMenuAdapter(getActivity());
        mList.setHasFixedSize(true);
        mList.setLayoutManager(mListLayoutManager);
        mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mList.setAdapter(mListAdapter);
        mList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mOnItemClickListener));
        mListAdapter.addItem(new KeyMenuItem(R.drawable.ic_menu_hosts, R.string.menu_hosts, HostsActivity.class));
        mListAdapter.addItem(new KeyMenuItem(R.drawable.ic_menu_settings, R.string.menu_settings, SettingsActivity.class));
        // The purchases entry is hidden only when both items are bought. With unlock bought but
        // ads not removed, it still shows. When it is hidden, position 2 becomes the password
        // generator.
        if (!PrefsHelper.getBoolean(getActivity(), PrefsHelper.Data.UNLOCK_BOUGHT) ||
                !PrefsHelper.getBoolean(getActivity(), PrefsHelper.Data.REMOVE_ADS_BOUGHT)) {
            mListAdapter.addItem(new KeyMenuItem(R.drawable.ic_menu_purchases, R.string.menu_purchases, PurchasesActivity.class));
        }
        mListAdapter.addItem(new KeyMenuItem(R.drawable.ic_menu_password, R.string.menu_password_generator, PasswordGeneratorActivity.class));
        mListAdapter.addItem(new KeyMenuItem(R.drawable.ic_menu_information, R.string.menu_information, InformationActivity.class));
        mListAdapter.addItem(new KeyMenuItem(R.drawable.ic_menu_exit, R.string.menu_exit, ExitActivity.class));
    }

    private void initActions() {
        // Horizontal, not reversed, so action 1 sits at the left.
        mActionsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mActAdapter = new ActAdapter(getActivity());
        mActions.setHasFixedSize(true);
        mActions.setLayoutManager(mActionsLayoutManager);
        mActions.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mActions.setAdapter(mActAdapter);
    }

    public static class ActAdapter extends RecyclerView.Adapter<ActAdapter.ViewHolder> {

        private Context mContext;
        private List<Action> mActions;

        public ActAdapter(Context context) {
            mContext = context;
            // Read once, when the adapter is built; getItemCount and onBindViewHolder both use
            // this list.
            mActions = ActionsStack.INSTANCE.getAll();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            TextView mNum;

            public ViewHolder(View view) {
                super(view);
                // The item layout's root view is cast to a TextView and used directly as the
                // label.
                mNum = (TextView) view;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_menu_action, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Action action = mActions.get(position);
            // The label is the one-based position, so the first action shows "1". It is not the
            // action's own number.
            holder.mNum.setText(String.valueOf(position + 1));
            // A new listener replaces the old one on each bind, so a recycled view opens the
            // action now bound to it.
            holder.mNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ActionsActivity.class);
                    // Carries the action's number under "actionsNumber", not its position in the
                    // list.
                    intent.putExtra("actionsNumber", action.getNumber());
                    mContext.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mActions.size();
        }
    }
}
