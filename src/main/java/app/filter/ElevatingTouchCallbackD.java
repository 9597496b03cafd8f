/*
 * Handles ItemTouchHelper gestures on IdentitiesFragment rows by moving each IdentityViewHolder's
 * foreground layout. When the view is first drawn active in a gesture, onChildDraw raises it one
 * unit above the highest other child and saves its old elevation in a view tag. Each frame then
 * applies the drag offsets. clearView restores the saved elevation and resets the offsets at the
 * end. A finished swipe does not go through a listener method; onSwiped casts the listener to
 * IdentitiesFragment and calls confirmRemove with the adapter position.
 */
package app.filter;

import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.hosts.IdentitiesFragment;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.alsarex.adminhands.R;

/**
 * Item touch callback that lifts the active item and reports swipes to the identities screen.
 */
public class ElevatingTouchCallbackD extends ItemTouchHelper.SimpleCallback {

    /**
     * Typed as RemovalListener, which has no methods; onSwiped needs the object to be an
     * IdentitiesFragment.
     */
    public RemovalListener listener;

    public ElevatingTouchCallbackD(int dragDirs, int swipeDirs, RemovalListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    /**
     * Restores the elevation saved while the item was active and resets its translation.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The holder must be an IdentityViewHolder; other types fail the cast here and in
        // onChildDraw.
        final View foregroundView = ((IdentitiesFragment.IdentitiesAdapter.IdentityViewHolder) viewHolder).foreground;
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
        View foregroundView = ((IdentitiesFragment.IdentitiesAdapter.IdentityViewHolder) viewHolder).foreground;
        if (isCurrentlyActive) {
            // An empty tag marks the first active frame of a gesture; only then is the original
            // elevation saved, so later frames cannot replace it with the raised one.
            if (foregroundView.getTag(R.id.item_touch_helper_previous_elevation) == null) {
                float originalElevation = foregroundView.getElevation();
                float newElevation = 0.0f;
                int childCount = recyclerView.getChildCount();
                // Maximum elevation of the other children, starting at 0: with others at 2 and 2,
                // the foreground goes to 3.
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
                // Boxed to Float, which is what clearView tests for.
                foregroundView.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
            }
        }
        // Runs on every frame, active or not, so the view moves during the animation after release
        // too.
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
        final RelativeLayout foregroundView = ((IdentitiesFragment.IdentitiesAdapter.IdentityViewHolder) viewHolder).foreground;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null) {
            final IdentitiesFragment.IdentitiesAdapter.IdentityViewHolder foregroundView = ((IdentitiesFragment.IdentitiesAdapter.IdentityViewHolder) viewHolder);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        RemovalListener listener = this.listener;
        // May be RecyclerView.NO_POSITION if the item has already left the adapter; it is passed
        // on unchanged.
        int position = viewHolder.getAdapterPosition();
        // the listener is the identities screen
        IdentitiesFragment fragment = (IdentitiesFragment) listener;
        // The swipe direction is not used, so every allowed swipe leads to the same confirmRemove
        // call.
        fragment.confirmRemove(position);
    }

    /**
     * Has no methods: the constructor accepts any implementation, but onSwiped works only when the
     * implementation is an IdentitiesFragment.
     */
    public interface RemovalListener {
    }
}
