/*
 * Lists the identities held by IdentityStore.Instance in a RecyclerView and lets the user add,
 * edit and remove them. On resume it either asks the store to load them, passing this fragment as
 * its Stoppable, or calls stop() directly. stop() builds a new IdentitiesAdapter over the store's
 * own list object, so removals and undos made through the adapter change the list that onPause
 * saves. Removal goes through confirmRemove: a yes/no dialog, then a snackbar whose cancel action
 * reinserts the identity. The adapter switches between the empty view and the list whenever the
 * count drops to zero or rises above it.
 */
package app.ui.hosts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bus.BusProvider;
import app.callback.Stoppable;
import app.filter.ElevatingTouchCallbackD;
import app.files.decoration.ItemSpacingDecoration;
import app.identity.Identity;
import app.identity.IdentityStore;
import app.util2.Helpers;
import app.util3.DialogHelper;

import com.alsarex.adminhands.ui.activities.IdentityEditActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.util.ArrayList;
import java.util.List;

import me.syvavik.common.widgets.HeaderBar;
import com.alsarex.adminhands.R;

public class IdentitiesFragment extends Fragment implements ElevatingTouchCallbackD.RemovalListener, Stoppable {

    public static final int DEFAULT_VALUE = 0;

    public HeaderBar headerBar;

    public TextView emptyView;

    /**
     * Bound to the looper of the thread that creates the fragment. onDestroyView clears whatever
     * is still queued on it.
     */
    public final Handler handler = new Handler();

    public IdentitiesAdapter adapter;
    public RecyclerView recyclerView;
    public CoordinatorLayout coordinatorLayout;
    public FloatingActionButton addButton;
    public RecyclerView.ItemDecoration itemDecoration;

    /**
     * The identity taken out by the last confirmed removal and its former index, kept for the
     * snackbar's cancel action. removedIdentity goes back to null once the undo has run.
     */
    public Identity removedIdentity;
    public int removedIndex;

    @Override
    public void stop() {
        if (recyclerView != null) {
            int smallSpacing = getResources().getDimensionPixelOffset(R.dimen.default_spacing_small);

            LinearLayoutManager twoColumnLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(twoColumnLayoutManager);
            adapter = new IdentitiesAdapter();
            recyclerView.setAdapter(adapter);
            // The spacing decoration is added only the first time. RecyclerView keeps every
            // decoration it is given, so adding one on each call would stack the spacing between
            // rows.
            if (itemDecoration == null) {
                itemDecoration = new ItemSpacingDecoration(smallSpacing);
                recyclerView.addItemDecoration(itemDecoration);
            }

            // Drag directions 0 and swipe direction LEFT mean rows can only be swiped to the left
            // and can never be dragged.
            ElevatingTouchCallbackD callback = new ElevatingTouchCallbackD(0, ItemTouchHelper.LEFT, this);
            new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);

            RecyclerView rv = recyclerView;
            rv.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(rv.getContext(), com.alsarex.adminhands.R.anim.layout_fall_down));
            // Rebinding with the animation scheduled makes the rows play the fall-down animation
            // on the next layout pass.
            rv.getAdapter().notifyDataSetChanged();
            rv.scheduleLayoutAnimation();
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), IdentityEditActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows a yes/no dialog about removing the identity at position. Yes removes it from the
     * adapter's list and offers undo in a long snackbar. No only rebinds the rows. The dialog is
     * dismissed in both cases.
     */
    public final void confirmRemove(final int position)
    {
        DialogHelper.showQuestionDialog(getActivity(),
                getString(com.alsarex.adminhands.R.string.identities_dialog_remove),
                getString(R.string.yes),
                getString(R.string.no),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // If position is out of range, get throws. The catch below logs that,
                            // and the dialog is still dismissed.
                            removedIdentity = adapter.identities.get(position);
                            removedIndex = position;

                            // Example: removing index 2 from five identities leaves four, and
                            // removedIndex 2 is where the cancel action will put it back, giving
                            // five again in the old order.
                            adapter.removeItem(removedIndex);

                            final Snackbar snackbar = Snackbar
                                    .make(coordinatorLayout,
                                            com.alsarex.adminhands.R.string.actions_action_removed,
                                            Snackbar.LENGTH_LONG);
                            snackbar.setAction(R.string.cancel,
                                            new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View view)
                                                {
                                                    // Checking removedIdentity, which is reset to null
                                                    // after an undo, means a second tap on the action
                                                    // inserts nothing.
                                                    if (removedIdentity != null)
                                                    {
                                                        List<Identity> identities = adapter.identities;
                                                        if (identities != null && removedIndex >= 0)
                                                        {
                                                            identities.add(removedIndex, removedIdentity);

                                                            adapter.notifyItemRangeInserted(removedIndex, 1);
                                                            // Rows keep the position they were bound
                                                            // with, so the whole range is rebound.
                                                            adapter.notifyItemRangeChanged(0, identities.size());

                                                            // Undoes what removeItem does when that removal had
                                                            // emptied the list.
                                                            if (adapter.identities.size() > 0)
                                                            {
                                                                emptyView.setVisibility(View.GONE);
                                                                recyclerView.setVisibility(View.VISIBLE);
                                                            }
                                                        }
                                                        removedIdentity = null;
                                                    }
                                                }
                                            });

                            // The action text takes the theme's menuItemActionColorSelected color.
                            // Passing true resolves references down to the final value.
                            TypedValue value = new TypedValue();
                            getActivity().getTheme().resolveAttribute(R.attr.menuItemActionColorSelected, value, true);
                            int textColor = value.data;

                            ViewGroup snackView = (ViewGroup) snackbar.getView();
                            // Reaches the action button through the snackbar view's first child,
                            // which must be a SnackbarContentLayout.
                            TextView snackBarAction = ((SnackbarContentLayout)snackView.getChildAt(0)).getActionView();
                            snackBarAction.setTextColor(textColor);
                            TextView tv = snackView.findViewById(R.id.snackbar_text);
                            tv.setTextColor(getResources().getColor(R.color.app_grey));
                            // Tapping anywhere on the snackbar dismisses it, rather than waiting
                            // out LENGTH_LONG.
                            snackbar.getView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    snackbar.dismiss();
                                }
                            });
                            snackbar.show();
                        }
                        catch (Exception e) {
                            // Any failure while removing or building the snackbar is only logged,
                            // so the dialog is still closed below.
                            Log.e("IdentitiesFragment", e.toString());
                        }

                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Declining rebinds every row, so the list draws its unchanged data again.
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Only inflates the layout and finds the views. The rows are filled later by stop(), reached
     * from onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View inflated = inflater.inflate(com.alsarex.adminhands.R.layout.fragment_identities, container, false);
        headerBar = inflated.findViewById(com.alsarex.adminhands.R.id.headerBar);

        emptyView = (TextView) inflated.findViewById(com.alsarex.adminhands.R.id.empty_view);
        coordinatorLayout = (CoordinatorLayout) inflated.findViewById(com.alsarex.adminhands.R.id.fragment_identities);
        addButton = (FloatingActionButton) inflated.findViewById(com.alsarex.adminhands.R.id.fab_add);
        recyclerView = (RecyclerView) inflated.findViewById(com.alsarex.adminhands.R.id.identities);

        return inflated;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Passing null removes every pending callback and message on handler, so none of them runs
        // against a destroyed view.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        // Writes the store's identities whenever they are loaded, so changes made through the
        // shared list, such as removals, are persisted each time the fragment pauses.
        IdentityStore store = IdentityStore.Instance;
        if (store.identities != null) {
            store.save(getActivity(), store.identities, null);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        headerBar.setOnBackClickListener(new IdentitiesBackClickListener(this));

        IdentityStore store = IdentityStore.Instance;
        // A null list means nothing has been loaded yet, and the store is given this fragment as
        // its Stoppable. Otherwise, stop() rebuilds the list at once.
        if (store.identities == null) {
            store.load(getActivity(), this);
        } else {
            stop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration lasts only from onStart to onStop, so bus events reach the fragment only
        // while it is started.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().unregister(this);

        super.onStop();
    }

    /**
     * Binds identities to rows that show alias and login, plus password and key indicators. It
     * removes rows while keeping the bound positions current.
     */
    public class IdentitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * This is the same object as IdentityStore.Instance.identities when that list was loaded.
         * Otherwise it is a new empty list that the store does not see.
         */
        public final List<Identity> identities;

        public class IdentityViewHolder extends RecyclerView.ViewHolder {
            public TextView alias;
            public TextView login;
            public RelativeLayout foreground;
            public RelativeLayout passContainer;
            public RelativeLayout keyContainer;

            public IdentityViewHolder(View view) {
                super(view);
                RelativeLayout background = (RelativeLayout) view.findViewById(com.alsarex.adminhands.R.id.view_background);
                foreground = (RelativeLayout) view.findViewById(com.alsarex.adminhands.R.id.view_foreground);
                alias = (TextView) view.findViewById(com.alsarex.adminhands.R.id.card_alias);
                login = (TextView) view.findViewById(com.alsarex.adminhands.R.id.card_login);
                TextView passKey = (TextView) view.findViewById(com.alsarex.adminhands.R.id.card_pass_key);
                passContainer = (RelativeLayout) view.findViewById(com.alsarex.adminhands.R.id.cardContainerPass);
                keyContainer = (RelativeLayout) view.findViewById(com.alsarex.adminhands.R.id.cardContainerKey);
            }
        }

        /**
         * Lets row listeners that receive the adapter reach the enclosing fragment.
         */
        public IdentitiesFragment getIdentitiesFragment() {
            return IdentitiesFragment.this;
        }

        /**
         * Reads emptyView and recyclerView, so it must run after onCreateView. It shows the empty
         * view for zero identities and the list for one or more.
         */
        public IdentitiesAdapter() {
            List<Identity> loadedIdentities = IdentityStore.Instance.identities;
            if (loadedIdentities != null) {
                identities = loadedIdentities;
            } else {
                identities = new ArrayList<Identity>();
            }
            if (identities.size() > 0) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return identities.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            final View itemView = Helpers.inflateView(viewGroup, com.alsarex.adminhands.R.layout.row_item_identity, viewGroup, false);

            return new IdentityViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            // The cast holds because onCreateViewHolder only builds IdentityViewHolder.
            final IdentityViewHolder holder = ((IdentityViewHolder) viewHolder);
            final Identity identity = identities.get(position);
            holder.alias.setText(identity.alias);
            holder.login.setText(identity.login);

            // The password row is shown when password is neither null nor empty.
            if (!TextUtils.isEmpty(identity.password)) {
                holder.passContainer.setVisibility(View.VISIBLE);
            } else {
                holder.passContainer.setVisibility(View.GONE);
            }

            // The key row is shown only when keyPair.privatePart is non-empty; a null keyPair throws.
            if (!TextUtils.isEmpty(identity.keyPair.privatePart)) {
                holder.keyContainer.setVisibility(View.VISIBLE);
            } else {
                holder.keyContainer.setVisibility(View.GONE);
            }

            TypedValue value = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.materialDialogTextColor, value, true);

            // Tapping the row opens editing for this identity, and a long press receives the
            // position the row was bound with.
            holder.foreground.setOnClickListener(new IdentityEditClickListener(this, identity));
            holder.foreground.setOnLongClickListener(new HostGroupLongClickListener(this, identity, position));
        }

        /**
         * Removes the identity at position and updates the rows. An empty list, a negative
         * position, or a position at or past the size is ignored. For example, with three
         * identities removeItem(3) does nothing and removeItem(2) removes the last one.
         */
        public void removeItem(int position) {
            if (identities != null && identities.size() > 0 && position >= 0 && position < identities.size()) {
                identities.remove(position);

                notifyItemRangeRemoved(position, 1);
                // The positions of the rows below shift. The whole range is rebound so each long
                // press gets its new position.
                notifyItemRangeChanged(0, identities.size());

                // When the last identity is removed, the empty view replaces the list.
                if (identities.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }
    }
}
