/*
 * Builds one general-purpose dialog that can show a message, a spinner, a text or password prompt
 * and up to three buttons. Static helpers fill the nested Builder for common cases, and its
 * build() hands the builder to the constructor, which inflates the layout and finds the views.
 * show() applies each setting by hiding unused parts, setting labels and wiring clicks, then
 * stores the AlertDialog in mDialog. Listener callbacks receive that dialog and the prompt field's
 * text at the moment of the click. Click handlers and dismiss() need show() to have run first.
 */
package me.syvavik.common.dialogs;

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

import com.alsarex.adminhands.R;
import me.syvavik.common.logger.Logger;

public class SimpleDialog extends AlertDialog.Builder {

    /**
     * Resolves the string resource and shows it with a single positive button.
     */
    public static void showMessage(Context context, int messageResId) {
        showMessage(context, context.getString(messageResId));
    }

    /**
     * With no listener set, the lone button just closes the dialog; failures are logged with the
     * message text and otherwise ignored.
     */
    public static void showMessage(Context context, String message) {
        try {
            new Builder(context)
                    .setText(message)
                    .setHasPositiveButton(true)
                    .setHasNegativeButton(false)
                    .build()
                    .show();
        } catch (Exception ex) {
            Logger.debug("Unable to show message: " + message);
        }
    }

    /**
     * Returns the dialog without showing it, with text and spinner and no buttons, so the caller
     * must call show() and later dismiss(). Because it has no buttons and is not cancelable,
     * dismiss() is the only way to close it. Returns null if building fails, so callers must check
     * for null.
     */
    public static SimpleDialog buildProgressMessage(Context context, String message) {
        try {
            return new Builder(context)
                    .setText(message)
                    .setHasProgress(true)
                    .setHasPositiveButton(false)
                    .setHasNegativeButton(false)
                    .build();
        } catch (Exception ex) {
            Logger.debug("Unable to show message: " + message);
            return null;
        }
    }

    /**
     * The prompt starts masked as a password, and a lock icon toggles the masking; the listener
     * gets the typed text from either button.
     */
    public static void showPasswordInput(Context context, int messageResId,
                                         InputDialogListener listener) {
        try {
            new Builder(context)
                    .setText(context.getString(messageResId))
                    .setIsPrompt(true)
                    .setHasPasswordTypeChanger(true)
                    .setInputDialogListener(listener)
                    .setHasPositiveButton(true)
                    .setHasNegativeButton(true)
                    .build()
                    .show();
        } catch (Exception ex) {
            Logger.debug("Unable to show input.");
        }
    }

    /**
     * Pre-fills the prompt with editTextString when it is not null; otherwise the field keeps the
     * layout's text.
     */
    public static void showInput(Context context, int messageResId,
                                 String editTextString,
                                 InputDialogListener listener) {
        try {
            new Builder(context)
                    .setText(context.getString(messageResId))
                    .setIsPrompt(true)
                    .setPromptText(editTextString)
                    .setInputDialogListener(listener)
                    .setHasPositiveButton(true)
                    .setHasNegativeButton(true)
                    .build()
                    .show();
        } catch (Exception ex) {
            Logger.debug("Unable to show input: " + ex);
        }
    }

    /**
     * Besides the two labelled buttons, a third cancel button with the layout's default label is
     * shown; it only closes the dialog and never calls the listener.
     */
    public static void showQuestion(Context context, int messageResId,
                                    int positiveResId, int negativeResId,
                                    InputDialogListener listener) {
        try {
            new Builder(context)
                    .setText(context.getString(messageResId))
                    .setIsPrompt(false)
                    .setInputDialogListener(listener)
                    .setHasPositiveButton(true)
                    .setHasNegativeButton(true)
                    .setHasCancelButton(true)
                    .setPositiveText(context.getString(positiveResId))
                    .setNegativeText(context.getString(negativeResId))
                    .build()
                    .show();
        } catch (Exception ex) {
            Logger.debug("Unable to show question: " + ex);
        }
    }

    /**
     * Uses the yes and no strings as the two answers.
     */
    public static void showQuestion(Context context, int messageResId,
                                    InputDialogListener listener) {
        showQuestion(context, messageResId, R.string.yes, R.string.no, listener);
    }

    /**
     * Works like showQuestion but also sets the cancel button's label; a cancel click still only
     * closes the dialog.
     */
    public static void showQuestionCancel(Context context, int messageResId,
                                          int positiveResId, int negativeResId, int cancelResId,
                                          InputDialogListener listener) {
        try {
            new Builder(context)
                    .setText(context.getString(messageResId))
                    .setIsPrompt(false)
                    .setInputDialogListener(listener)
                    .setHasPositiveButton(true)
                    .setHasNegativeButton(true)
                    .setHasCancelButton(true)
                    .setPositiveText(context.getString(positiveResId))
                    .setNegativeText(context.getString(negativeResId))
                    .setCancelText(context.getString(cancelResId))
                    .build()
                    .show();
        } catch (Exception ex) {
            Logger.debug("Unable to show cancel question: " + ex);
        }
    }

    public static void showQuestionCancel(Context context, int messageResId,
                                          InputDialogListener listener) {
        // Uses the yes, no and cancel strings as the three labels.
        showQuestionCancel(context, messageResId,
                R.string.yes, R.string.no, R.string.cancel,
                listener);
    }

    /**
     * Assigned when show() returns and null until then; the click handlers and dismiss() read it.
     */
    private AlertDialog mDialog;
    private Context mContext;
    /**
     * Kept by reference and read only in show(), so builder settings changed before show() still
     * apply.
     */
    private Builder mBuilder;

    // views
    TextView mText;
    EditText mTextEdit;
    ImageView mTextEditLock;
    View mTextEditGroup;
    Button mButtonPositive;
    Button mButtonNegative;
    Button mButtonCancel;
    ProgressBar mSpinner;

    // listener
    public interface InputDialogListener {
        /**
         * promptResult is the edit field's text at click time, read even when the prompt group is
         * hidden.
         */
        void onPositive(AlertDialog dialog, String promptResult);
        void onNegative(AlertDialog dialog, String promptResult);
    }

    public interface InputCancelableDialogListener extends InputDialogListener {
        /**
         * Carries the same prompt text as the other two callbacks.
         */
        void onCancel(AlertDialog dialog, String promptResult);
    }

    /**
     * Flags default to false and the prompt and button texts to null; show() skips any null text,
     * so the layout's own label or content stays.
     */
    public static class Builder {
        private Context mContext;
        private String mText;
        private InputDialogListener mListener;
        private boolean mHasProgress = false;
        private boolean mIsPrompt = false;
        private String mPromptText;
        private boolean mHasPositiveButton;
        private boolean mHasNegativeButton;
        private boolean mHasCancelButton;
        private String mPositiveText;
        private String mNegativeText;
        private String mCancelText;
        private boolean mHasPasswordTypeChanger;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setText(String text) {
            mText = text;
            return this;
        }

        public Builder setInputDialogListener(InputDialogListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setHasProgress(boolean hasProgress) {
            mHasProgress = hasProgress;
            return this;
        }

        public Builder setIsPrompt(boolean isPrompt) {
            mIsPrompt = isPrompt;
            return this;
        }

        public Builder setPromptText(String promptText) {
            mPromptText = promptText;
            return this;
        }

        public Builder setHasPositiveButton(boolean hasPositiveButton) {
            mHasPositiveButton = hasPositiveButton;
            return this;
        }

        public Builder setHasNegativeButton(boolean hasNegativeButton) {
            mHasNegativeButton = hasNegativeButton;
            return this;
        }

        public Builder setHasCancelButton(boolean hasCancelButton) {
            mHasCancelButton = hasCancelButton;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            mPositiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            mNegativeText = negativeText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            mCancelText = cancelText;
            return this;
        }

        public Builder setHasPasswordTypeChanger(boolean hasPasswordTypeChanger) {
            mHasPasswordTypeChanger = hasPasswordTypeChanger;
            return this;
        }

        public SimpleDialog build() {
            return new SimpleDialog(this);
        }

        public Context getContext() {
            return mContext;
        }

        public String getText() {
            return mText;
        }

        public InputDialogListener getInputDialogListener() {
            return mListener;
        }

        public boolean hasProgress() {
            return mHasProgress;
        }

        public boolean isPrompt() {
            return mIsPrompt;
        }

        public String getPromptText() {
            return mPromptText;
        }

        public boolean hasPositiveButton() {
            return mHasPositiveButton;
        }

        public boolean hasNegativeButton() {
            return mHasNegativeButton;
        }

        public boolean hasCancelButton() {
            return mHasCancelButton;
        }

        public String getPositiveText() {
            return mPositiveText;
        }

        public String getNegativeText() {
            return mNegativeText;
        }

        public String getCancelText() {
            return mCancelText;
        }

        public boolean hasPasswordTypeChanger() {
            return mHasPasswordTypeChanger;
        }
    }

    /**
     * Adds a cancelable flag that show() reads through an instanceof check, and builds a
     * SimpleCancelableDialog instead of a plain one.
     */
    public static class CancelableDialogBuilder extends Builder {

        private boolean mCancelable = false;

        public CancelableDialogBuilder(Context context) {
            super(context);
        }

        /**
         * The flag defaults to false; this setter returns the subclass so it can be called right
         * after the constructor.
         */
        public CancelableDialogBuilder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        @Override
        public SimpleDialog build() {
            return new SimpleCancelableDialog(this);
        }
    }

    /**
     * Inflates the shared layout with a null parent and finds every view up front; show() later
     * decides which ones stay visible.
     */
    public SimpleDialog(Builder builder) {
        super(builder.getContext());

        mContext = builder.getContext();
        mBuilder = builder;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.dialog_simple, null);

        mText = (TextView) v.findViewById(R.id.text);
        mTextEdit = (EditText) v.findViewById(R.id.text_edit);
        mTextEditLock = (ImageView) v.findViewById(R.id.text_edit_lock);
        mTextEditGroup = v.findViewById(R.id.text_edit_group);
        mButtonPositive = (Button) v.findViewById(R.id.button_positive);
        mButtonNegative = (Button) v.findViewById(R.id.button_negative);
        mButtonCancel = (Button) v.findViewById(R.id.button_cancel);
        mSpinner = (ProgressBar) v.findViewById(R.id.dialog_progress);

        setView(v);
    }

    @Override
    public AlertDialog show() {
        // The builder's settings are read only from here on, so the views reflect them as they are
        // when show() runs.
        mText.setText(mBuilder.getText());
        // Unless a cancelable builder allows it, back and outside taps do not close the dialog,
        // so it closes only through a button or dismiss().
        setCancelable(mBuilder instanceof CancelableDialogBuilder
                && ((CancelableDialogBuilder) mBuilder).mCancelable);
        if (!mBuilder.hasProgress()) {
            mSpinner.setVisibility(View.GONE);
        }

        if (!mBuilder.isPrompt()) {
            mTextEditGroup.setVisibility(View.GONE);
        }

        // The prompt text is written even when the prompt group is hidden, and the listener still
        // receives it on a click.
        if (mBuilder.getPromptText() != null) {
            mTextEdit.setText(mBuilder.getPromptText());
        }

        if (!mBuilder.hasPositiveButton()) {
            mButtonPositive.setVisibility(View.GONE);
        }

        if (!mBuilder.hasNegativeButton()) {
            mButtonNegative.setVisibility(View.GONE);
        }

        // The cancel handler is set before the listener check, so the cancel button closes the
        // dialog whether or not a listener exists.
        if (!mBuilder.hasCancelButton()) {
            mButtonCancel.setVisibility(View.GONE);
        } else {
            mButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }

        if (mBuilder.getPositiveText() != null) {
            mButtonPositive.setText(mBuilder.getPositiveText());
        }

        if (mBuilder.getNegativeText() != null) {
            mButtonNegative.setText(mBuilder.getNegativeText());
        }

        if (mBuilder.getCancelText() != null) {
            mButtonCancel.setText(mBuilder.getCancelText());
        }

        // With a listener, the positive and negative buttons do not close the dialog themselves;
        // the listener must dismiss the dialog it receives.
        if (mBuilder.getInputDialogListener() != null) {
            mButtonPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBuilder.getInputDialogListener().onPositive(mDialog, mTextEdit.getText().toString());
                }
            });
            mButtonNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBuilder.getInputDialogListener().onNegative(mDialog, mTextEdit.getText().toString());
                }
            });
        } else {
            mButtonPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mButtonNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }

        // The edit's tag holds a Boolean that is true while the text is masked, and the lock icon
        // reads it to decide which way to switch.
        if (mBuilder.hasPasswordTypeChanger()) {
            mTextEdit.setTag(true);
            mTextEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mTextEditLock.setVisibility(View.VISIBLE);
            mTextEditLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips between masked and visible input: a click while masked (tag true)
                    // shows the text and sets the tag to false, and the next click masks it again.
                    if (!(boolean) mTextEdit.getTag()) {
                        mTextEdit.setTag(true);
                        mTextEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        mTextEdit.setTag(false);
                        mTextEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                    // Puts the caret back at the end of the text after the input type change.
                    mTextEdit.setSelection(mTextEdit.length());
                }
            });
        } else {
            // Without the password option the lock icon is removed, so the prompt stays a plain
            // text field.
            mTextEditLock.setVisibility(View.GONE);
        }

        // Creates and shows the dialog from this builder; mDialog is set only after every view and
        // handler above is configured.
        mDialog = super.show();
        return mDialog;
    }

    /**
     * Logs instead of throwing when show() never ran, which leaves mDialog null, or when the
     * dialog can no longer be dismissed; for a progress dialog this is how the caller closes it.
     */
    public void dismiss() {
        try {
            mDialog.dismiss();
        } catch (NullPointerException | IllegalStateException ex) {
            Log.d(SimpleDialog.class.getSimpleName(), "Already dismissed: " + ex);
        }
    }
}
