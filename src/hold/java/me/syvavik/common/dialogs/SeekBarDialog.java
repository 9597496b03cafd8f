/*
 * Lets the user pick a whole number between a minimum and a maximum with a seek bar and a text
 * field that mirror each other. The static helper fills a nested Builder, and its build() passes
 * the builder to the constructor, which inflates the layout and finds the views. show() then
 * applies the builder's values, links the seek bar and the field both ways, wires the buttons and
 * keeps the resulting AlertDialog in mDialog. Click handlers and dismiss() use mDialog, so they
 * work only after show() has returned.
 */
package me.syvavik.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import com.alsarex.adminhands.R;
import me.syvavik.common.logger.Logger;

public class SeekBarDialog extends AlertDialog.Builder {

    /**
     * Shows the dialog with both buttons; any exception while building or showing it is logged and
     * swallowed, so the caller gets no sign of failure.
     */
    public static void show(
            Context context,
            InputDialogListener listener,
            int min, int max, int current) {
        try {
            new Builder(context)
                .setHasPositiveButton(true)
                .setHasNegativeButton(true)
                .setInputDialogListener(listener)
                .setMin(min)
                .setMax(max)
                .setCurrent(current)
                .build()
                .show();
        } catch (Exception ex) {
            Logger.debug("Unable to show spinner dialog: " + ex);
        }
    }

    /**
     * Set only when show() returns and null before that, a case dismiss() tolerates.
     */
    private AlertDialog mDialog;
    private Context mContext;
    /**
     * Kept by reference and read only in show(), so builder changes made after construction still
     * take effect when the dialog is shown.
     */
    private Builder mBuilder;

    // views
    SeekBar mSeekBar;
    EditText mValue;
    Button mButtonPositive;
    Button mButtonNegative;

    // listener
    public interface InputDialogListener {
        /**
         * Receives the chosen value as min plus progress; neither callback closes the dialog, so
         * the listener must dismiss it when it is done.
         */
        void onPositive(AlertDialog dialog, int value);
        void onNegative(AlertDialog dialog);
    }

    /**
     * Collects the settings as plain fields with no validation, so the min, max and current values
     * reach show() exactly as given.
     */
    public static class Builder {
        private Context mContext;
        private InputDialogListener mListener;
        private boolean mHasPositiveButton;
        private boolean mHasNegativeButton;
        private String mPositiveText;
        private String mNegativeText;
        private int mMin;
        private int mMax;
        private int mCurrent;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setInputDialogListener(InputDialogListener listener) {
            mListener = listener;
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

        public Builder setPositiveText(String positiveText) {
            mPositiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            mNegativeText = negativeText;
            return this;
        }

        public Builder setMin(int min) {
            mMin = min;
            return this;
        }

        public Builder setMax(int max) {
            mMax = max;
            return this;
        }

        public Builder setCurrent(int current) {
            mCurrent = current;
            return this;
        }

        public SeekBarDialog build() {
            return new SeekBarDialog(this);
        }

        public Context getContext() {
            return mContext;
        }

        public InputDialogListener getInputDialogListener() {
            return mListener;
        }

        public boolean hasPositiveButton() {
            return mHasPositiveButton;
        }

        public boolean hasNegativeButton() {
            return mHasNegativeButton;
        }

        public String getPositiveText() {
            return mPositiveText;
        }

        public String getNegativeText() {
            return mNegativeText;
        }

        public int getMin() {
            return mMin;
        }

        public int getMax() {
            return mMax;
        }

        public int getCurrent() {
            return mCurrent;
        }
    }

    /**
     * Inflates the layout with a null parent and hands it to setView, so the views exist before
     * show() configures them.
     */
    public SeekBarDialog(Builder builder) {
        super(builder.getContext());

        mContext = builder.getContext();
        mBuilder = builder;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.dialog_seek_bar, null);

        mButtonPositive = (Button) v.findViewById(R.id.button_positive);
        mButtonNegative = (Button) v.findViewById(R.id.button_negative);
        mSeekBar = (SeekBar) v.findViewById(R.id.seekbar);
        mValue = (EditText) v.findViewById(R.id.value);

        setView(v);
    }

    @Override
    public AlertDialog show() {
        // Back presses and outside taps do not close the dialog; only a button handler or
        // dismiss() does.
        setCancelable(false);

        // The seek bar counts from 0, so the range is shifted by min: with min 10, max 50 and
        // current 25 the bar gets max 40 and progress 15.
        mSeekBar.setMax(mBuilder.getMax() - mBuilder.getMin());
        mSeekBar.setProgress(mBuilder.getCurrent() - mBuilder.getMin());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress back to a value, so progress 30 in the example above shows 40, and
                // the caret is moved to the end of the new text.
                mValue.setText(String.valueOf(mBuilder.getMin() + progress));
                mValue.setSelection(mValue.getText().length());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The starting value is written before the text watcher is attached, so it does not feed
        // back into the seek bar.
        mValue.setText(String.valueOf(mBuilder.getCurrent()));
        mValue.setSelection(mValue.getText().length());
        mValue.setImeActionLabel(getContext().getString(R.string.ok), 66);
        mValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Acts only once the dialog has a focused view, which is after show() while
                    // the user can type.
                    if (mDialog.getCurrentFocus() != null) {
                        // Integer.valueOf throws NumberFormatException, a subclass of
                        // IllegalArgumentException, for empty or non-numeric text such as a
                        // cleared field, and the catch below logs it.
                        int value = Integer.valueOf(s.toString());
                        // Values below min are ignored and the bar stays put: with min 10, typing
                        // 5 changes nothing, while a value above max is clamped by the seek bar to
                        // its end.
                        if (value >= mBuilder.getMin()) {
                            mSeekBar.setProgress(value - mBuilder.getMin());
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    Logger.debug("Illegal argument: " + ex);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (!mBuilder.hasPositiveButton()) {
            mButtonPositive.setVisibility(View.GONE);
        }

        if (!mBuilder.hasNegativeButton()) {
            mButtonNegative.setVisibility(View.GONE);
        }

        if (mBuilder.getPositiveText() != null) {
            mButtonPositive.setText(mBuilder.getPositiveText());
        }

        if (mBuilder.getNegativeText() != null) {
            mButtonNegative.setText(mBuilder.getNegativeText());
        }

        // With a listener both buttons only report to it; without one both simply close the
        // dialog.
        if (mBuilder.getInputDialogListener() != null) {
            mButtonPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports progress plus min, so the value comes from the seek bar and stays
                    // within its shifted range even when the text field holds something else.
                    mBuilder.getInputDialogListener().onPositive(mDialog, mSeekBar.getProgress() + mBuilder.getMin());
                }
            });
            mButtonNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBuilder.getInputDialogListener().onNegative(mDialog);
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

        // super.show() creates and shows the AlertDialog from this builder; storing it here is
        // what the click handlers and dismiss() rely on.
        mDialog = super.show();
        return mDialog;
    }

    /**
     * Logs instead of throwing when show() never ran, which leaves mDialog null, or when the
     * dialog can no longer be dismissed.
     */
    public void dismiss() {
        try {
            mDialog.dismiss();
        } catch (NullPointerException | IllegalStateException ex) {
            Log.d(SeekBarDialog.class.getSimpleName(), "Already dismissed: " + ex);
        }
    }
}
