/*
 * Handles ItemTouchHelper gestures on FileServersFragment rows by moving each TerminalViewHolder's
 * background view. The first time that view is drawn active, onChildDraw raises its elevation
 * above every other child and keeps the old value in a view tag. Every frame copies the drag
 * offsets into its translation. clearView, at the end of the gesture, restores the kept elevation,
 * clears the tag and zeroes the translation. Swipes go to the ItemMoveCallback with their
 * direction and adapter position.
 */
package app.filter;

import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.hosts.FileServersFragment;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.alsarex.adminhands.R;

/**
 * Item touch callback that lifts the active item and reports swipes to the listener.
 */
public class ElevatingTouchCallbackC extends ItemTouchHelper.SimpleCallback {

    /**
     * Gets finished swipes only.
     */
    public ItemMoveCallback listener;

    public ElevatingTouchCallbackC(int dragDirs, int swipeDirs, ItemMoveCallback listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    /**
     * Restores the elevation saved while the item was active and resets its translation.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The holder must be a TerminalViewHolder; the moved view is its background field.
        final View foregroundView = ((FileServersFragment.TerminalsAdapter.TerminalViewHolder) viewHolder).background;
        Object originalElevation = foregroundView.getTag(R.id.item_touch_helper_previous_elevation);
        // Restores only when onChildDraw saved a Float; the tag is then cleared so that the next
        // gesture saves the elevation again.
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
        View background = ((FileServersFragment.TerminalsAdapter.TerminalViewHolder) viewHolder).background;
        if (isCurrentlyActive) {
            // Reading the elevation only while the tag is empty keeps the saved value at its
            // pre-gesture level across all frames of one gesture.
            if (background.getTag(R.id.item_touch_helper_previous_elevation) == null) {
                float originalElevation = background.getElevation();
                float newElevation = 0.0f;
                int childCount = recyclerView.getChildCount();
                // Highest elevation among the other children, floored at 0: others at 0 and 6 put
                // the background at 7.
                for (int i = 0; i < childCount; i++) {
                    View child = recyclerView.getChildAt(i);
                    if (child != background) {
                        final float elevation = child.getElevation();
                        if (elevation > newElevation) {
                            newElevation = elevation;
                        }
                    }
                }
                background.setElevation(newElevation + 1.0f);
                background.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
            }
        }
        // Set on every frame, so the view follows the offsets during the animation after release
        // as well.
        background.setTranslationX(dX);
        background.setTranslationY(dY);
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
        final RelativeLayout background = ((FileServersFragment.TerminalsAdapter.TerminalViewHolder) viewHolder).background;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null) {
            final FileServersFragment.TerminalsAdapter.TerminalViewHolder background = ((FileServersFragment.TerminalsAdapter.TerminalViewHolder) viewHolder);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position may be RecyclerView.NO_POSITION if the item is gone from the adapter; it is
        // forwarded as is.
        listener.onItemMoved(viewHolder, direction, viewHolder.getAdapterPosition());
    }
}
