/*
 * Builds a cancelable list dialog with an optional title header. The constructor inflates the
 * layout, and show binds Params to the header and the list before showing. Tapping a row runs that
 * item's click listener and then dismisses the dialog through the instance kept in dialog.
 */
package app.util.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ItemClickListener;
import app.util.menu.KeyMenuAdapter;
import me.syvavik.common.widgets.HeaderBar;
import com.alsarex.adminhands.R;

public class MenuDialog extends AlertDialog.Builder {

    /**
     * A null title hides the header, and a null items adapter makes show return null without
     * showing anything.
     */
    public static class Params {
        public Context context;
        public String title;
        public KeyMenuAdapter items;

        public Params(Context context) {
            this.context = context;
        }
    }

    public Params params;
    public Context context;

    public HeaderBar header;
    public RecyclerView list;
    public RecyclerView.LayoutManager layoutManager;

    public AlertDialog dialog;

    public MenuDialog(Params params) {
        super(params.context);
        context = params.context;
        this.params = params;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_menu, null);
        header = view.findViewById(R.id.header);
        list = view.findViewById(R.id.list);

        setView(view);
    }

    @Override
    public AlertDialog show() {
        if (params.items == null) return null;

        setCancelable(true);

        if (params.title != null) {
            header.setTitle(params.title);
            header.backButton.setVisibility(View.GONE);
            header.actionButton.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.GONE);
        }

        // The list gets a vertical linear layout, no overscroll effect and a wrap-content height,
        // so the dialog sizes itself to its rows.
        layoutManager = new LinearLayoutManager(params.context);
        list.setHasFixedSize(true);
        list.setLayoutManager(layoutManager);
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        list.setAdapter(params.items);
        list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.addOnItemTouchListener(new ItemClickListener(params.context, itemListener)
        );

        dialog = super.show();

        return dialog;
    }
    /**
     * Runs the tapped item's own click listener first and dismisses afterwards, so that listener
     * runs while the dialog is still open.
     */
    public ItemClickListener.OnItemClickListener itemListener = new ItemClickListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            View.OnClickListener listener = params.items.getItem(position).getOnClickListener();
            listener.onClick(view);
            dialog.dismiss();
        }
    };
}
