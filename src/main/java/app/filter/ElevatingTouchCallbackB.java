/*
 * Handles ItemTouchHelper gestures on ActionsFragment rows by moving each ActionViewHolder's
 * foregroundView rather than the row itself. On the first active frame of a gesture, onChildDraw
 * lifts that view one unit above the highest other child and saves its previous elevation in a
 * view tag. On every frame it applies the drag offsets. clearView, called at the end, puts the
 * saved elevation back and resets the offsets. A completed swipe is handed to the ItemMoveCallback
 * with its direction and adapter position.
 */
package app.filter;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.hosts.ActionsFragment;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.alsarex.adminhands.R;

/**
 * Item touch callback that lifts the active item and reports swipes to the listener.
 */
public class ElevatingTouchCallbackB extends ItemTouchHelper.SimpleCallback {

    /**
     * Only swipes reach this listener; onMove does not call it.
     */
    public ItemMoveCallback listener;

    public ElevatingTouchCallbackB(int dragDirs, int swipeDirs, ItemMoveCallback listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    /**
     * Restores the elevation saved while the item was active and resets its translation.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The holder must be an ActionViewHolder; any other type fails the cast here and in
        // onChildDraw.
        final View foregroundView = ((ActionsFragment.ActionsAdapter.ActionViewHolder) viewHolder).foregroundView;
        Object originalElevation = foregroundView.getTag(R.id.item_touch_helper_previous_elevation);
        // Elevation is restored only if onChildDraw stored one. The tag is cleared in any case, so the next
        // drag saves it afresh.
        if (originalElevation instanceof Float) {
            foregroundView.setElevation(((float) originalElevation));
        }
        foregroundView.setTag(R.id.item_touch_helper_previous_elevation, null);
        foregroundView.setTranslationX(0f);
        foregroundView.setTranslationY(0f);
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    /**
     * While active, lifts the item above the other children; then moves it by the given offsets.
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View foregroundView = ((ActionsFragment.ActionsAdapter.ActionViewHolder) viewHolder).foregroundView;
        if (isCurrentlyActive) {
            // A null tag means nothing is saved yet for this gesture, so the original elevation is
            // read only once; later frames see the tag and leave both values alone.
            if (foregroundView.getTag(R.id.item_touch_helper_previous_elevation) == null) {
                float originalElevation = foregroundView.getElevation();
                float newElevation = 0.0f;
                int childCount = recyclerView.getChildCount();
                // Takes the maximum elevation of every child other than the foreground view,
                // starting from 0: children at 1 and 3 give the foreground view 4.
                for (int i = 0; i < childCount; i++) {
                    View child = recyclerView.getChildAt(i);
                    if (child != foregroundView) {
                        final float elevation = child.getElevation();
                        if (elevation > newElevation) {
                            newElevation = elevation;
                        }
                    }
                }
                foregroundView.setElevation(newElevation + 1.0f);
                // The float is boxed to Float, matching the instanceof check in clearView.
                foregroundView.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
            }
        }
        // Applied whether or not the user is still touching, so the view keeps following the
        // offsets while it animates back or out.
        foregroundView.setTranslationX(dX);
        foregroundView.setTranslationY(dY);
    }

    /**
     * Accepts every move.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final View foregroundView = ((ActionsFragment.ActionsAdapter.ActionViewHolder) viewHolder).foregroundView;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null) {
            final ActionsFragment.ActionsAdapter.ActionViewHolder foregroundView = ((ActionsFragment.ActionsAdapter.ActionViewHolder) viewHolder);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The adapter position may be RecyclerView.NO_POSITION when the item has already been
        // removed; it is passed on unchanged.
        listener.onItemMoved(viewHolder, direction, viewHolder.getAdapterPosition());
    }
}
