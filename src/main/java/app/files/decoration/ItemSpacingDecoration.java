/*
 * Adds the same spacing, in pixels, on all four sides of every item, so neighbouring items sit two
 * spacings apart: spacing 8 gives 16 between them.
 */
package app.files.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    public final int spacing;

    public ItemSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        layoutParams.getViewLayoutPosition();
        outRect.set(0,0,0,0);
        // same spacing on every side
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
