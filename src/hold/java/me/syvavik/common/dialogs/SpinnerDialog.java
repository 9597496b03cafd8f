/*
 * Builds and shows a modal AlertDialog with a message, a spinner and two custom buttons taken from
 * an inflated layout. Options are gathered on the nested Builder, and build() hands that Builder
 * to the constructor, which inflates the view and caches its widgets. show() then copies the
 * Builder's values onto those widgets, wires the button clicks and shows the dialog, keeping it in
 * mDialog. Clicks either forward to the InputDialogListener or just dismiss. The click handlers
 * and dismiss() depend on mDialog, which is set only once show() has run.
 */
package me.syvavik.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsarex.adminhands.R;
import me.syvavik.common.logger.Logger;

public class SpinnerDialog extends AlertDialog.Builder {
    private Context mContext;
    TextView mText;
    Button mButtonPositive;
    Button mButtonNegative;
    Spinner mSpinner;
    private AlertDialog mDialog;
    private Builder mBuilder;

    /**
     * Turns on both buttons but sets no button labels, so the layout's own labels remain. Any
     * exception while building or showing, for example a missing string resource, is logged at
     * debug level and no dialog appears.
     */
    public static void show(Context context, ArrayAdapter<String> adapter, int textStringRes, int selectedPos, InputDialogListener listener) {
        try {
            new SpinnerDialog.Builder(context)
                    .setAdapter(adapter)
                    .setText(context.getString(textStringRes))
                    .setHasPositiveButton(true)
                    .setHasNegativeButton(true)
                    .setSelectedPos(selectedPos)
                    .setInputDialogListener(listener)
                    .build().show();
        } catch (Exception e) {
            Logger.debug("Unable to show spinner dialog: " + e);
        }
    }

    public SpinnerDialog(me.syvavik.common.dialogs.SpinnerDialog.Builder builder) {
        super(builder.getContext());
        mContext = builder.getContext();
        mBuilder = builder;
        // Inflated with a null parent, so the root's layout params are not applied; the widgets
        // are looked up once here and filled in later by show().
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_spinner,
                null);

        mText = (TextView) view.findViewById(R.id.text);
        mButtonPositive = (Button) view.findViewById(R.id.button_positive);
        mButtonNegative = (Button) view.findViewById(R.id.button_negative);
        mSpinner = (Spinner) view.findViewById(R.id.spinner);

        // Attaching the view to the inherited AlertDialog.Builder is what makes super.show()
        // display this layout.
        setView(view);
    }

    @Override
    public AlertDialog show() {
        // With cancel disabled, the back key and outside touches do nothing, so only the buttons
        // or dismiss() close the dialog.
        setCancelable(false);
        mSpinner.setAdapter(mBuilder.getAdapter());
        // An unset position stays at the Builder's default of 0, the first item.
        mSpinner.setSelection(mBuilder.getSelectedPos());
        mText.setText(mBuilder.getText());

        // The Builder's flags default to false, so a button stays visible only if
        // setHasPositiveButton or setHasNegativeButton(true) was called.
        if (!mBuilder.hasPositiveButton()) {
            mButtonPositive.setVisibility(View.GONE);
        }
        if (!mBuilder.hasNegativeButton()) {
            mButtonNegative.setVisibility(View.GONE);
        }
        // A null label keeps the text defined in the layout.
        if (mBuilder.getPositiveText() != null) {
            mButtonPositive.setText(mBuilder.getPositiveText());
        }
        if (mBuilder.getNegativeText() != null) {
            mButtonNegative.setText(mBuilder.getNegativeText());
        }
        // With a listener set, clicks do not close the dialog on their own; the listener receives
        // the dialog and must dismiss it itself.
        if (mBuilder.getInputDialogListener() != null) {
            mButtonPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mDialog is read at click time, so it already holds the dialog assigned
                    // below.
                    mBuilder.getInputDialogListener().onPositive(mDialog, mSpinner.getSelectedItemPosition());
                }
            });
            mButtonNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBuilder.getInputDialogListener().onNegative(mDialog);
                }
            });
        } else {
            // Without a listener, both buttons only close the dialog, and no selection is
            // reported.
            mButtonPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                }
            });
            mButtonNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                }
            });
        }
        // Each call creates and shows a new AlertDialog and replaces the reference the handlers
        // and dismiss() use.
        mDialog = super.show();

        return mDialog;
    }

    /**
     * Before show() mDialog is null; that NullPointerException and an IllegalStateException are
     * both only logged, so the call never throws.
     */
    public void dismiss() {
        try {
            mDialog.dismiss();
        } catch (NullPointerException | IllegalStateException e) {
            Log.d(SpinnerDialog.class.getSimpleName(), "Already dismissed: " + e);
        }
    }

    public interface InputDialogListener {
        /**
         * selectedPos comes from Spinner.getSelectedItemPosition, which is
         * AdapterView.INVALID_POSITION when nothing is selected.
         */
        void onPositive(AlertDialog dialog, int selectedPos);

        void onNegative(AlertDialog dialog);
    }

    /**
     * Holds the dialog's settings; fields keep Java defaults (no buttons, null texts, position 0,
     * no listener) unless a setter is called.
     */
    public static class Builder {

        private Context mContext;
        private InputDialogListener mListener;
        private boolean mHasPositiveButton;
        private boolean mHasNegativeButton;
        private String mPositiveText;
        private String mNegativeText;
        private int mSelectedPos;
        private String mText;
        private ArrayAdapter<String> mAdapter;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setAdapter(ArrayAdapter<String> adapter) {
            mAdapter = adapter;
            return this;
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
            this.mHasNegativeButton = hasNegativeButton;
            return this;
        }

        public Builder setPositiveText(String mPositiveText) {
            this.mPositiveText = mPositiveText;
            return this;
        }

        public Builder setNegativeText(String mNegativeText) {
            this.mNegativeText = mNegativeText;
            return this;
        }

        public Builder setSelectedPos(int mSelectedPos) {
            this.mSelectedPos = mSelectedPos;
            return this;
        }

        public Builder setText(String mText) {
            this.mText = mText;
            return this;
        }

        /**
         * The dialog keeps this Builder and reads its values only in show(), so setters called
         * after build() but before show() still take effect.
         */
        public SpinnerDialog build() {
            return new SpinnerDialog(this);
        }

        public Context getContext() {
            return mContext;
        }

        public ArrayAdapter<String> getAdapter() {
            return mAdapter;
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

        public int getSelectedPos() {
            return mSelectedPos;
        }

        public String getText() {
            return mText;
        }
    }
}
