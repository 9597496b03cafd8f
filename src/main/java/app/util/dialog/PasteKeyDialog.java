/*
 * Builds a non-cancelable dialog with a text field and two buttons for entering a key. show()
 * hides buttons as PasteOptions asks and wires them. With a callback, the positive button reports
 * the text through onPasted and the negative one calls onCancelled, and closing is left to the
 * callback. Without one, both buttons just dismiss.
 */
package app.util.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alsarex.adminhands.R;
import app.util2.Helpers;

public class PasteKeyDialog extends AlertDialog.Builder {
    public final Context context;
    public final PasteOptions options;
    /**
     * Set by show(); the button listeners read it at click time, after it has been assigned.
     */
    public AlertDialog dialog;
    public EditText textInput;
    public Button positiveButton;
    public Button negativeButton;

    public PasteKeyDialog(PasteOptions options) {
        super(options.context);
        context = options.context;
        this.options = options;
        // Back presses and outside touches cannot close it; only the buttons act.
        setCancelable(false);

        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_key_paste, null);
        this.textInput = (EditText) layout.findViewById(R.id.text_edit);
        this.positiveButton = (Button) layout.findViewById(R.id.button_positive);
        this.negativeButton = (Button) layout.findViewById(R.id.button_negative);
        setView(layout);
    }

    public interface PasteCallback {
        void onPasted(AlertDialog dialog, String customKey);
        void onCancelled(AlertDialog dialog);
    }

    /**
     * Shows the dialog with both buttons and the given callback; any exception during setup or
     * showing is logged rather than thrown.
     */
    public static void showPasteDialog(Context context, final PasteCallback callback) {
        try {
            PasteOptions options = new PasteOptions(context);
            context.getString(R.string.menu_paste_key);
            options.callback = callback;
            options.showPositive = true;
            options.showNegative = true;
            PasteKeyDialog dialog = new PasteKeyDialog(options);
            dialog.setOnDismissListener(di -> di.dismiss()).show();
        } catch (Exception e) {
            Helpers.logDebugException("Unable to show message: ", e);
        }
    }

    @Override
    public AlertDialog show() {
        if (!options.showPositive)
            positiveButton.setVisibility(View.GONE);
        if (!options.showNegative)
            negativeButton.setVisibility(View.GONE);
        if(options.callback != null) {
            positiveButton.setOnClickListener(new SubmitTextListener(this));
            negativeButton.setOnClickListener(new CancelClickListener(this));
        } else {
            positiveButton.setOnClickListener(new DismissPositiveListener(this));
            negativeButton.setOnClickListener(new DismissNegativeListener(this));
        }
        dialog = super.show();
        return dialog;
    }

    /**
     * Both button flags default to false, so a caller that leaves them unset gets a dialog with
     * both buttons hidden.
     */
    public static class PasteOptions {
        public final Context context;
        public PasteCallback callback;
        public boolean showPositive;
        public boolean showNegative;

        public PasteOptions(Context context) {
            this.context = context;
        }
    }
}
