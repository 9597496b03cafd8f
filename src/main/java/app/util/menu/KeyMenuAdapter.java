package app.util.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.alsarex.adminhands.R;

/**
 * RecyclerView adapter for a list of MenuItems that all share one row layout, mResId.
 */
public final class KeyMenuAdapter extends RecyclerView.Adapter<KeyMenuAdapter.ViewHolder> {
    private Context mContext;
    public List<KeyMenuItem> items;
    private int mResId;

    public KeyMenuAdapter(Context context) {
        this(context, R.layout.item_menu);
    }

    /**
     * Starts from the normal row layout and switches to the dialog row layout only when isDialog
     * is true.
     */
    public KeyMenuAdapter(Context context, boolean isDialog) {
        this(context, R.layout.item_menu);
        if (isDialog)
            mResId = R.layout.item_menu_dialog;
    }

    public KeyMenuAdapter(Context context, int resId) {
        mContext = context;
        items = new ArrayList<>();
        mResId = resId;
    }

    @Override
    public KeyMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View root = LayoutInflater.from(viewGroup.getContext())
                .inflate(mResId, viewGroup, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(KeyMenuAdapter.ViewHolder viewHolder, int position) {
        final KeyMenuItem menuItem = items.get(position);
        // A string title takes priority over the resource title; the resource id is used only when
        // no string was given.
        if (menuItem.getTitleString() != null)
            viewHolder.mTitle.setText(menuItem.getTitleString());
        else
            viewHolder.mTitle.setText(menuItem.getTitle());
        // Rows are recycled, so both branches must set visibility. Otherwise a hidden subtitle or
        // icon could carry over from a previous row.
        if (menuItem.getSubtitle() != null) {
            viewHolder.mSubtitle.setVisibility(View.VISIBLE);
            viewHolder.mSubtitle.setText(menuItem.getSubtitle());
        } else {
            viewHolder.mSubtitle.setVisibility(View.GONE);
        }
        // An icon id of 0 means "no icon" and hides the image view.
        if (menuItem.getIcon() == 0) {
            viewHolder.mIcon.setVisibility(View.GONE);
        } else {
            viewHolder.mIcon.setVisibility(View.VISIBLE);
            viewHolder.mIcon.setImageResource(menuItem.getIcon());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Each add refreshes the whole list, which is why items are added one at a time before the
     * menu is shown.
     */
    public void add(KeyMenuItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public KeyMenuItem getItem(int pos) {
        return items.get(pos);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View mRoot;
        View mDivider;
        ImageView mIcon;
        TextView mTitle;
        TextView mSubtitle;

        public ViewHolder(View root) {
            super(root);
            mRoot = root;
            mIcon = (ImageView) root.findViewById(R.id.icon);
            mTitle = (TextView) root.findViewById(R.id.title);
            mSubtitle = (TextView) root.findViewById(R.id.subtitle);
            mDivider = root.findViewById(R.id.divider);
        }
    }
}
