package app.filter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a row of a list is swiped or dragged.
 */
public interface ItemMoveCallback {
    void onItemMoved(RecyclerView.ViewHolder viewHolder, int originalPosition, int droppedPosition);
}
