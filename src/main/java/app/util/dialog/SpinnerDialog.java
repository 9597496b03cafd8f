/*
 * Shows a non-cancelable dialog with a title line, a drop-down of strings from an ArrayAdapter and
 * up to two buttons. show binds the adapter, preselects params.selection and wires the buttons.
 * The positive button reports the drop-down's current position and the negative button reports a
 * cancel, both through a SelectionListener that leaves the dialog open. Without a listener, both
 * buttons just dismiss.
 */
package app.util.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import me.syvavik.common.logger.Logger;
import com.alsarex.adminhands.R;

public class SpinnerDialog extends AlertDialog.Builder {

    /**
     * selection is a position in the adapter, not the item's text, and neither callback closes the
     * dialog.
     */
    public interface SelectionListener {
        void onSelected(AlertDialog dialog, int selection);
        void onCancel(AlertDialog dialog);
    }

    /**
     * title is shown as the message text above the drop-down.
     */
    public static class Params {
        public String title;
        public SelectionListener listener;
        public ArrayAdapter<String> adapter;
        public boolean showPositive;
        public boolean showNegative;
        public int selection;

        public Context context;

        public Params(Context context) {
            this.context = context;
        }
    }

    public Params params;
    public Context context;

    public TextView messageView;
    public Button positiveButton;
    public Button negativeButton;
    public Spinner spinner;

    public AlertDialog dialog;

    public SpinnerDialog(SpinnerDialog.Params params) {
        super(params.context);
        context = params.context;
        this.params = params;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_spinner, null);
        messageView = view.findViewById(R.id.text);
        positiveButton = view.findViewById(R.id.button_positive);
        negativeButton = view.findViewById(R.id.button_negative);
        spinner = view.findViewById(R.id.spinner);

        setView(view);
    }

    /**
     * title is a string resource id. Errors while building or showing are logged and swallowed, so
     * nothing is shown and the caller is not told.
     */
    public static void showSpinner(Context context, ArrayAdapter<String> adapter, int title, int selection, SelectionListener listener) {
        try {
            SpinnerDialog.Params params = new SpinnerDialog.Params(context);
            params.adapter = adapter;
            params.title = context.getString(title);
            params.showPositive = true;
            params.showNegative = true;
            params.selection = selection;
            params.listener = listener;
            new SpinnerDialog(params).show();
        } catch (Exception e) {
            Logger.debug("Unable to show spinner dialog: " + e);
        }
    }

    @Override
    public AlertDialog show() {
        setCancelable(false);
        // The adapter is set before the selection so that the index refers to its items.
        spinner.setAdapter(params.adapter);
        spinner.setSelection(params.selection);
        
        messageView.setText(params.title);

        if (!params.showPositive) positiveButton.setVisibility(View.GONE);
        if (!params.showNegative) negativeButton.setVisibility(View.GONE);

        if (params.listener != null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time, so it reflects the user's last choice. With an empty
                    // adapter this is AdapterView.INVALID_POSITION, which is -1.
                    params.listener.onSelected(dialog, spinner.getSelectedItemPosition());
                }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    params.listener.onCancel(dialog);
                }
            });
        } else {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // Assigned only here, so the button handlers depend on the dialog having been shown before
        // any tap.
        dialog = super.show();

        return dialog;
    }

}
