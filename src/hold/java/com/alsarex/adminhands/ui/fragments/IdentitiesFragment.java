/*
 * Shows the stored connection identities from IdentityStore as a list, and lets the user remove
 * one by swiping left or by long press, after a confirm dialog, with an undo action on a snackbar.
 * On resume, if the store already holds its list, the list is built at once. Otherwise the
 * fragment registers as the store's OnIdentitiesLoadedListener, whose loadIdentities builds the
 * list. The adapter keeps a reference to the store's own list object, so removals and undo
 * insertions change that list directly. removedIdentity and removedPosition carry the last removed
 * row from the dialog to the snackbar's cancel action.
 */
package com.alsarex.adminhands.ui.fragments;

import core.common.base.events.OnIdentitiesLoadedListener;
import core.common.base.model.ConnectionProfile;
import core.common.base.model.IdentityStore;
import core.common.base.ui.decoration.SpacingItemDecoration;
import core.common.base.ui.listeners.BackClickListener;
import core.common.base.ui.listeners.RowClickListener;
import core.common.base.ui.listeners.RowLongClickListener;
import core.common.base.ui.swipe.SwipeActionCallback;

import android.content.Context;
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
import android.view.animation.LayoutAnimationController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.DialogUtils;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.ui.activities.IdentityEditActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.util.ArrayList;
import java.util.List;

import me.syvavik.common.widgets.HeaderBar;

public class IdentitiesFragment extends Fragment implements
        OnIdentitiesLoadedListener,
        SwipeActionCallback.SwipeListener {
   @BindView(R.id.headerBar)
   public HeaderBar mHeaderBar;
   @BindView(R.id.empty_view)
   public TextView mEmptyView;
   @BindView(R.id.fragment_identities)
   public CoordinatorLayout mLayout;
   @BindView(R.id.fab_add)
   public FloatingActionButton mFloatingActionButtonAdd;
   @BindView(R.id.identities)
   public RecyclerView mRecyclerView;

   /**
    * Rebuilt on each loadIdentities call; confirmRemove reads it, so a removal before the list is
    * built throws inside its try block and is only logged.
    */
   public IdentityAdapter adapter;
   /**
    * All of this handler's pending callbacks and messages are dropped in onDestroyView, so none
    * runs after the view is gone.
    */
   public final Handler handler = new Handler();
   /**
    * Last row removed through the confirm dialog; it is set back to null once undo has reinserted
    * it, so a second tap on cancel inserts nothing.
    */
   public ConnectionProfile removedIdentity;
   /**
    * Index the removed row had, where undo puts it back.
    */
   public int removedPosition;
   /**
    * Kept across loadIdentities calls so the spacing decoration is added only once; adding it
    * again would stack the spacing between rows.
    */
   public RecyclerView.ItemDecoration itemDecoration;

   @Override
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      // attachToRoot is false because the fragment manager attaches the returned view itself.
      View v = inflater.inflate(R.layout.fragment_identities, container, false);

      // Fills the @BindView fields; every later method dereferences them, so this must run before
      // onResume.
      ButterKnife.bind(this, v);

      return v;
   }

   @Override
   public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Passing null removes every pending callback and message of this handler, not just one
      // token.
      handler.removeCallbacksAndMessages(null);
   }

   @Override
   public void onPause() {
      // The listener is cleared also while the store is still loading, so the store holds no
      // paused fragment; onResume sets it again while loading goes on.
      IdentityStore.Instance.setListener(getActivity(), null);
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
      mHeaderBar.setOnBackClickListener(new BackClickListener(this));

      // A non-null list means the store has finished loading, so the list can be built now instead
      // of waiting for the listener call.
      if (IdentityStore.Instance.identities != null) {
         loadIdentities();
      }
      else {
         IdentityStore.Instance.setListener(getActivity(), this);
      }
   }

   @Override
   public void onStart() {
      super.onStart();
      // Paired with the unregister in onStop, so the bus holds this fragment only while it is
      // started.
      DialogUtils.getBus().register(this);
   }

   @Override
   public void onStop() {
      DialogUtils.getBus().unregister(this);
      super.onStop();
   }

   @Override
   public void loadIdentities() {
      // The store can call this through the listener, so the list is only built while the bound
      // view exists.
      if (mRecyclerView != null) {
         Context context = mRecyclerView.getContext();
         final int spacingInPixels = getResources().getDimensionPixelOffset(R.dimen.default_spacing_small);

         // A fresh adapter picks up whatever list the store holds now, which also re-runs the
         // empty-view check in its constructor.
         mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
         adapter = new IdentityAdapter(getActivity());
         mRecyclerView.setAdapter(adapter);

         if (itemDecoration == null) {
            itemDecoration = new SpacingItemDecoration(spacingInPixels);
            mRecyclerView.addItemDecoration(itemDecoration);
         }

         // Zero drag directions and only ITEM left as swipe direction: rows can't be dragged, and
         // a leftward swipe is reported to onSwiped.
         SwipeActionCallback swipeCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT, this);
         ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
         itemTouchHelper.attachToRecyclerView(mRecyclerView);

         LayoutAnimationController animation = AnimationUtils
              .loadLayoutAnimation(mRecyclerView.getContext(), R.anim.layout_fall_down);
         mRecyclerView.setLayoutAnimation(animation);
         // The full rebind, followed by scheduleLayoutAnimation, makes all rows play the fall-down
         // animation on each rebuild.
         mRecyclerView.getAdapter().notifyDataSetChanged();
         mRecyclerView.scheduleLayoutAnimation();
      }
      mFloatingActionButtonAdd.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // No "id" extra here, unlike openEditor, so the editor opens without an existing
            // identity.
            Intent intent = new Intent(getActivity(), IdentityEditActivity.class);
            startActivity(intent);
         }
      });
   }

   @Override
   public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
      if (viewHolder instanceof RecyclerView.ViewHolder) {
         // The swipe does not remove the row itself; it only asks for confirmation, and the
         // dialog's "no" branch rebinds the list so the swiped row comes back.
         confirmRemove(position);
      }
   }

   public static void openEditor(IdentitiesFragment identitiesFragment, ConnectionProfile identity) {
      Intent intent = new Intent(identitiesFragment.getActivity(), IdentityEditActivity.class);
      // The identity's id is passed as the "id" extra so the editor can tell which stored identity
      // to open.
      intent.putExtra("id", identity.id);
      identitiesFragment.startActivity(intent);
   }

   public class IdentityAdapter extends RecyclerView.Adapter {
      public List<ConnectionProfile> identities;

      public IdentityAdapter(Context context) {
         // Falls back to an empty list while the store has none, so getItemCount returns 0 and the
         // empty view is shown.
         if (IdentityStore.Instance.identities != null) {
            identities = IdentityStore.Instance.identities;
         }
         else {
            identities = new ArrayList<>();
         }

         if (identities.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
         }
         else {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
         }
      }

      @Override
      public IdentityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         LayoutInflater inflater = LayoutInflater.from(parent.getContext());
         View view = inflater.inflate(R.layout.row_item_identity, parent, false);
         return new IdentityViewHolder(view);
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         // The long-press listener keeps the position from bind time, which is why removeItem and
         // undo rebind the whole range after a row moves.
         final ConnectionProfile identity = identities.get(position);
         ((IdentityViewHolder) holder).aliasView.setText(identity.alias);
         ((IdentityViewHolder) holder).loginView.setText(identity.login);

         // TextUtils.isEmpty treats both null and "" as empty, so the password marker shows only
         // for a password with at least one character; the key marker below follows the same rule.
         if (!TextUtils.isEmpty(identity.password)) {
            ((IdentityViewHolder) holder).passContainer.setVisibility(View.VISIBLE);
         }
         else {
            ((IdentityViewHolder) holder).passContainer.setVisibility(View.GONE);
         }

         if (!TextUtils.isEmpty(identity.key)) {
            ((IdentityViewHolder) holder).keyContainer.setVisibility(View.VISIBLE);
         }
         else {
            ((IdentityViewHolder) holder).keyContainer.setVisibility(View.GONE);
         }

         TypedValue typedValueColor = new TypedValue();
         getActivity().getTheme().resolveAttribute(R.attr.materialDialogTextColor, typedValueColor, true);

         ((IdentityViewHolder) holder).foreground.setOnClickListener(new RowClickListener(this, identity));
         ((IdentityViewHolder) holder).foreground.setOnLongClickListener(new RowLongClickListener(this, identity, position));
      }

      @Override
      public int getItemCount() {
         return identities.size();
      }

      public void removeItem(int position) {
         // Out-of-range positions are ignored; for example, position 3 in a list of 3 items
         // returns without change.
         if (identities == null || identities.size() <= 0 || position < 0 || position >= identities.size()) {
            return;
         }
         identities.remove(position);
         // Only the one row is animated out. The positions of the rows below shift, so the whole
         // range is rebound and each long press gets its new position.
         notifyItemRangeRemoved(position, 1);
         notifyItemRangeChanged(0, identities.size());

         // Removing the last row swaps the list for the empty view, mirroring the constructor's
         // check.
         if (identities.size() <= 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
         }

      }

      public class IdentityViewHolder extends RecyclerView.ViewHolder {
         public RelativeLayout foreground;
         public TextView aliasView;
         public TextView loginView;
         public RelativeLayout passContainer;
         public RelativeLayout keyContainer;

         /**
          * Looks up the views of one row_item_identity row by id; foreground is the layer that
          * takes clicks and long presses.
          */
         public IdentityViewHolder(View itemView) {
            super(itemView);

            RelativeLayout background = itemView.findViewById(R.id.view_background);
            foreground = itemView.findViewById(R.id.view_foreground);

            aliasView = itemView.findViewById(R.id.card_alias);
            loginView = itemView.findViewById(R.id.card_login);
            TextView passKeyView = itemView.findViewById(R.id.card_pass_key);
            passContainer = itemView.findViewById(R.id.cardContainerPass);
            keyContainer = itemView.findViewById(R.id.cardContainerKey);
         }
      }
   }

   /**
    * Static entry point that does the same as confirmRemove, for code that holds the fragment but
    * not its instance methods.
    */
   public static void requestRemove(IdentitiesFragment identitiesFragment, int position) {
      identitiesFragment.confirmRemove(position);
   }

   /**
    * On "yes", the row is removed from the shared list and a snackbar offers undo; on "no", the
    * list is rebound. Either way the dialog is dismissed.
    */
   public final void confirmRemove(int position) {
      DialogUtils.showConfirmDialog(getActivity(),
           getString(R.string.identities_dialog_remove),
           getString(R.string.yes),
           getString(R.string.no),
           new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                 try {
                    // Row and index are saved before removal, because after removeItem the index
                    // points to the next row.
                    removedIdentity = adapter.identities.get(position);
                    removedPosition = position;
                    adapter.removeItem(position);
                    final Snackbar snackbar = Snackbar.make(mLayout, R.string.actions_action_removed, Snackbar.LENGTH_LONG);
                    snackbar.setAction(R.string.cancel, new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                          if (removedIdentity != null) {
                             // put the removed identity back at its old place
                             IdentityAdapter identityAdapter = adapter;
                             int position = removedPosition;
                             List<ConnectionProfile> identities = identityAdapter.identities;
                             // Example: removing row 2 of 5 leaves 4 rows, and cancel inserts the
                             // identity back at index 2, giving 5 rows again in the old order.
                             if (identities != null && position >= 0) {
                                identities.add(position, removedIdentity);
                                identityAdapter.notifyItemRangeInserted(position, 1);
                                identityAdapter.notifyItemRangeChanged(0, identities.size());
                                if (identityAdapter.identities.size() > 0) {
                                   mEmptyView.setVisibility(View.GONE);
                                   mRecyclerView.setVisibility(View.VISIBLE);
                                }
                             }
                             // Cleared so a second tap on cancel finds nothing to reinsert.
                             removedIdentity = null;
                          }
                       }
                    });

                    TypedValue typedValueColor = new TypedValue();
                    getActivity().getTheme().resolveAttribute(R.attr.menuItemActionColorSelected, typedValueColor, true);
                    // With resolveRefs set to true, data holds the resolved color value of the
                    // theme attribute, used for the action text.
                    int colorActionText = typedValueColor.data;
                    ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView()
                         .setTextColor(colorActionText);

                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(getResources().getColor(R.color.app_grey));

                    // Tapping the snackbar body dismisses it early; the removal stays.
                    snackbar.getView().setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                          snackbar.dismiss();
                       }
                    });

                    snackbar.show();
                 } catch (Exception e) {
                    // Any exception in the removal or snackbar setup is only logged, and the
                    // dialog is still dismissed below.
                    Log.e(IdentitiesFragment.class.getSimpleName(), e.toString());
                 }
                 dialog.dismiss();
              }
           },
           new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                 if (adapter != null) {
                    // After a swipe, the swiped row stays moved out until the adapter rebinds it,
                    // so this brings it back into view.
                    adapter.notifyDataSetChanged();
                 }
                 dialog.dismiss();
              }
           }
      );
   }
}
