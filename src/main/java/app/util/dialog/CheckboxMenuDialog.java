/*
 * Builds a cancelable dialog with an optional title header, a tappable item list and a checkbox
 * below the list. The constructor inflates the layout, sets up the checkbox and hands the view to
 * the builder. show then fills the header and list from Params and shows the dialog. Tapping a row
 * runs that item's click listener and closes the dialog, while toggling the checkbox only forwards
 * to the listener given at construction and leaves the dialog open.
 */
package app.util.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ItemClickListener;
import app.util.menu.KeyMenuAdapter;
import me.syvavik.common.widgets.HeaderBar;
import com.alsarex.adminhands.R;

public class CheckboxMenuDialog extends AlertDialog.Builder {

    /**
     * Settings read by show: a null title hides the whole header, and a null items adapter stops
     * the dialog from being shown.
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
    public AppCompatCheckBox checkBox;

    public AlertDialog dialog;

    public CheckboxMenuDialog(Params params, boolean defaultValue, CompoundButton.OnCheckedChangeListener listener) {
        super(params.context);
        context = params.context;
        this.params = params;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_checkbox_menu, null);
        header = view.findViewById(R.id.header);
        list = view.findViewById(R.id.list);
        checkBox = view.findViewById(R.id.checkbox);
        // The initial state is set before the change listener is attached, so applying
        // defaultValue does not trigger the caller's listener.
        checkBox.setChecked(defaultValue);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(buttonView, isChecked);
            }
        });

        setView(view);
    }

    @Override
    public AlertDialog show() {
        // Without an adapter the dialog is neither built nor shown, and callers get null instead
        // of a dialog.
        if (params.items == null) return null;

        setCancelable(true);

        if (params.title != null) {
            header.setTitle(params.title);
            header.backButton.setVisibility(View.GONE);
            header.actionButton.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.GONE);
        }

        layoutManager = new LinearLayoutManager(params.context);
        list.setHasFixedSize(true);
        list.setLayoutManager(layoutManager);
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        list.setAdapter(params.items);
        list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.addOnItemTouchListener(
                new ItemClickListener(params.context, itemListener)
        );

        // Kept so the item listener can dismiss the shown dialog after a tap.
        dialog = super.show();

        return dialog;
    }
    /**
     * Created with the object, but it reads params.items and dialog only when a row is tapped, and
     * by then show has attached it and assigned dialog.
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
