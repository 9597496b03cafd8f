/*
 * Builds a general-purpose message dialog from one inflated layout. The layout holds a message, an
 * optional progress bar, an optional text input with a password lock toggle and up to three
 * buttons, and show hides or wires each part from Params. The static helpers fill Params for
 * common cases (plain message, question, text input, password input, progress message), then show
 * the dialog and log and swallow any failure. The positive and negative buttons hand the dialog
 * and the current input text to an InputListener, or simply dismiss when none is set; cancel only
 * ever dismisses.
 */
package app.util.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.syvavik.common.logger.Logger;
import com.alsarex.adminhands.R;

public class SimpleDialog extends AlertDialog.Builder {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Both callbacks get the field's text even when the input is hidden. Neither callback closes
     * the dialog, so the listener decides when to dismiss.
     */
    public interface InputListener {
        void onPositive(AlertDialog dialog, String input);
        void onNegative(AlertDialog dialog, String input);
    }

    /**
     * Parts whose flag is left unset stay hidden, since booleans default to false. Null texts keep
     * the layout's own button labels.
     */
    public static class Params {
        public String message;
        public boolean showInput = false;
        public boolean showProgress = false;
        public boolean passwordMode;
        public String initialInput;
        public InputListener listener;
        public boolean showCancel;
        public boolean showPositive;
        public boolean showNegative;

        public String positiveText;
        public String negativeText;
        public String cancelText;

        public Context context;

        public Params(Context context) {
            this.context = context;
        }
    }

    /**
     * Lets callers set fields and cancelability on one object. build creates the dialog but does
     * not show it.
     */
    public static class Builder extends Params {
        public boolean cancelable = false;

        public Builder(Context context) { super(context); }

        public SimpleDialog build() {
            SimpleDialog dialog = new SimpleDialog(this);
            // Applied after the constructor's setCancelable(false), so the Builder's value wins.
            // cancelable defaults to false either way.
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }

    public Params params;
    public Context context;

    public View inputGroup;
    public EditText inputEdit;
    public ImageView lockIcon;
    public TextView messageView;
    public Button positiveButton;
    public Button negativeButton;
    public Button cancelButton;
    public ProgressBar progressBar;

    public AlertDialog dialog;

    public SimpleDialog(SimpleDialog.Params params) {
        super(params.context);
        context = params.context;
        this.params = params;

        // Dialogs made by the static helpers cannot be cancelled with the back key. Builder.build
        // overrides this afterwards.
        setCancelable(false);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_simple, null);
        messageView = view.findViewById(R.id.text);
        inputEdit = view.findViewById(R.id.text_edit);
        lockIcon = view.findViewById(R.id.text_edit_lock);
        inputGroup = view.findViewById(R.id.text_edit_group);
        positiveButton = view.findViewById(R.id.button_positive);
        negativeButton = view.findViewById(R.id.button_negative);
        cancelButton = view.findViewById(R.id.button_cancel);
        progressBar = view.findViewById(R.id.dialog_progress);

        setView(view);
    }

    /**
     * Unlike the other helpers, returns the dialog without showing it: the caller shows it and can
     * later close it with dismissSafely. It shows a progress bar and no buttons at all, and it
     * returns null if construction fails.
     */
    public static SimpleDialog createMessage(Context context, String message) {
        try {
            SimpleDialog.Params params = new SimpleDialog.Params(context);
            params.message = message;
            params.showProgress = true;
            params.showPositive = false;
            params.showNegative = false;
            return new SimpleDialog(params);
        } catch (Exception e) {
            Logger.debug("Unable to show message: " + message);
        }
        return null;
    }

    /**
     * resId is a string resource used as the message, and defValue prefills the field when it is
     * not null.
     */
    public static void showInput(Context context, int resId, String defValue, InputListener listener) {
        try {
            SimpleDialog.Params params = new SimpleDialog.Params(context);
            params.message = context.getString(resId);
            params.showInput = true;
            params.initialInput = defValue;
            params.listener = listener;
            params.showPositive = true;
            params.showNegative = true;
            new SimpleDialog(params).show();
        } catch (Exception e) {
            Logger.debug("Unable to show input: " + e);
        }
    }

    /**
     * Resolves the resource and delegates. If the id cannot be resolved, the number itself is
     * logged, since there is no text to log.
     */
    public static void showMessageResource(Context context, int message) {
        try {
            showMessage(context, context.getString(message));
        } catch (Exception e) {
            Logger.debug("Unable to show message: " + message);
        }
    }

    /**
     * One positive button with no listener, so tapping it just dismisses.
     */
    public static void showMessage(Context context, String message) {
        try {
            SimpleDialog.Params params = new SimpleDialog.Params(context);
            params.message = message;
            params.showPositive = true;
            params.showNegative = false;
            new SimpleDialog(params).show();
        } catch (Exception e) {
            Logger.debug("Unable to show message: " + message);
        }
    }

    /**
     * The field starts masked with the lock icon shown, and no initial text is set.
     */
    public static void showPasswordInput(Context context, int message, InputListener listener) {
        try {
            SimpleDialog.Params params = new SimpleDialog.Params(context);
            params.message = context.getString(message);
            params.showInput = true;
            params.passwordMode = true;
            params.listener = listener;
            params.showPositive = true;
            params.showNegative = true;
            new SimpleDialog(params).show();
        } catch (Exception e) {
            Logger.debug("Unable to show input.");
        }
    }

    /**
     * Relabels the buttons as yes and no. The hidden input still reaches the listener as whatever
     * text the field holds.
     */
    public static void showQuestion(Context context, int message, InputListener listener) {
        try {
            SimpleDialog.Params params = new SimpleDialog.Params(context);
            params.message = context.getString(message);
            params.showInput = false;
            params.listener = listener;
            params.showPositive = true;
            params.showNegative = true;
            params.showCancel = false;
            params.positiveText = context.getString(R.string.yes);
            params.negativeText = context.getString(R.string.no);
            new SimpleDialog(params).show();
        } catch (Exception e) {
            Logger.debug("Unable to show question: " + e);
        }
    }

    @Override
    public AlertDialog show() {

        messageView.setText(params.message);

        if (!params.showProgress) progressBar.setVisibility(View.GONE);
        if (!params.showInput) inputGroup.setVisibility(View.GONE);
        if (params.initialInput != null) inputEdit.setText(params.initialInput);
        if (!params.showPositive) positiveButton.setVisibility(View.GONE);
        if (!params.showNegative) negativeButton.setVisibility(View.GONE);

        // The cancel button never reaches the listener, in either branch below.
        if (!params.showCancel) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        if (params.positiveText != null) positiveButton.setText(params.positiveText);
        if (params.negativeText != null) negativeButton.setText(params.negativeText);
        if (params.cancelText != null) cancelButton.setText(params.cancelText);

        if (params.listener != null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    params.listener.onPositive(dialog, inputEdit.getText().toString());
                }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    params.listener.onNegative(dialog, inputEdit.getText().toString());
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

        // Tag and input type are set together, so the first lock tap finds a masked field and
        // unmasks it.
        if (params.passwordMode) {
            inputEdit.setTag(true);
            inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            lockIcon.setVisibility(View.VISIBLE);
            lockIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds whether the input is currently masked
                    if (!(boolean) inputEdit.getTag()) {
                        inputEdit.setTag(true);
                        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        inputEdit.setTag(false);
                        inputEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    // Puts the cursor back after the last character once the input type has
                    // changed.
                    inputEdit.setSelection(inputEdit.length());
                }
            });
        } else {
            lockIcon.setVisibility(View.GONE);
        }

        // Stored so the button handlers and dismissSafely can reach the shown dialog. Until then
        // dialog is null.
        dialog = super.show();

        return dialog;
    }

    /**
     * Closes the dialog without throwing. A NullPointerException, which happens when show was
     * never called, and the other two listed exceptions are only logged.
     */
    public void dismissSafely() {
        try {
            dialog.dismiss();
        } catch (NullPointerException | IllegalStateException | IllegalArgumentException e) {
            Log.d(SimpleDialog.class.getSimpleName(), "Already dismissed: " + e);
        }
    }

}
