/*
 * Callback for a swipe on a RecyclerView row, giving its holder, direction and position.
 */
package com.alsarex.adminhands.ui.helpers;

import androidx.recyclerview.widget.RecyclerView;

public interface RecyclerItemTouchHelperListener {

    void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
}
