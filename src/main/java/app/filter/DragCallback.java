package app.filter;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.hosts.TerminalsFragment;

import com.alsarex.adminhands.R;

/**
 * Item touch callback of the terminals list: moves a row's foreground with the finger, lifted above
 * the other rows, and tells the listener which row was swiped.
 */
public class DragCallback extends ItemTouchHelper.SimpleCallback {

    public ItemMoveListener listener;

    public DragCallback(int dragDirs, int swipeDirs, ItemMoveListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    /**
     * Restores the elevation saved while the row was active and puts the foreground back.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final View foregroundView = ((TerminalsFragment.TerminalAdapter.TerminalViewHolder) viewHolder).container;
        Object originalElevation = foregroundView.getTag(R.id.item_touch_helper_previous_elevation);
        if (originalElevation instanceof Float) {
            foregroundView.setElevation(((float) originalElevation));
        }
        foregroundView.setTag(R.id.item_touch_helper_previous_elevation, null);
        foregroundView.setTranslationX(0f);
        foregroundView.setTranslationY(0f);
    }

    /**
     * While active, lifts the row above the other children; then moves it by the given offsets.
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View foregroundView = ((TerminalsFragment.TerminalAdapter.TerminalViewHolder) viewHolder).container;
        if (isCurrentlyActive && foregroundView.getTag(R.id.item_touch_helper_previous_elevation) == null) {
            float originalElevation = foregroundView.getElevation();
            float newElevation = 0.0f;
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                if (child != foregroundView && child.getElevation() > newElevation) {
                    newElevation = child.getElevation();
                }
            }
            foregroundView.setElevation(newElevation + 1.0f);
            foregroundView.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
        }
        foregroundView.setTranslationX(dX);
        foregroundView.setTranslationY(dY);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemMoved(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    public interface ItemMoveListener {
        void onItemMoved(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
