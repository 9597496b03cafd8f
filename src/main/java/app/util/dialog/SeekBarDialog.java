/*
 * Shows a non-cancelable dialog for picking an integer between minValue and maxValue, with a seek
 * bar and a text field kept in step. The seek bar works in offsets from minValue, so show converts
 * both ways using value = minValue + progress. Dragging writes the value into the field, and
 * typing into the focused field moves the bar. The positive button reports the bar's position, not
 * the raw text. Buttons pass the dialog to the ValueListener, or just dismiss it when there is
 * none.
 */
package app.util.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import me.syvavik.common.logger.Logger;
import com.alsarex.adminhands.R;

public class SeekBarDialog extends AlertDialog.Builder {

    /**
     * Receives the dialog instead of having it closed for it, so the listener must dismiss the
     * dialog itself.
     */
    public interface ValueListener {
        void onPositive(AlertDialog dialog, int value);
        void onNegative(AlertDialog dialog);
    }

    public static class Params {
        public ValueListener listener;
        public boolean showPositive;
        public boolean showNegative;
        public int minValue;
        public int maxValue;
        public int currentValue;
        public Context context;

        public Params(Context context) {
            this.context = context;
        }
    }

    public Params params;
    public Context context;

    public Button positiveButton;
    public Button negativeButton;
    public SeekBar seekBar;
    public EditText valueEdit;

    public AlertDialog dialog;

    public SeekBarDialog(SeekBarDialog.Params params) {
        super(params.context);
        context = params.context;
        this.params = params;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_seek_bar, null);
        positiveButton = view.findViewById(R.id.button_positive);
        negativeButton = view.findViewById(R.id.button_negative);
        seekBar = view.findViewById(R.id.seekbar);
        valueEdit = view.findViewById(R.id.value);

        setView(view);
    }

    /**
     * Shows the dialog with both buttons. Any exception while building or showing is logged and
     * swallowed, so the caller gets neither a dialog nor an error.
     */
    public static void showSeekBar(Context context, ValueListener listener, int min, int max, int currentValue) {
        try {
            Params params = new Params(context);
            params.showPositive = true;
            params.showNegative = true;
            params.listener = listener;
            params.minValue = min;
            params.maxValue = max;
            params.currentValue = currentValue;
            new SeekBarDialog(params).show();
        } catch (Exception e) {
            Logger.debug("Unable to show spinner dialog: " + e);
        }
    }

    @Override
    public AlertDialog show() {
        setCancelable(false);

        // Converts the range to offsets. For example, min 10, max 50 and current 25 give a bar max
        // of 40 and a starting progress of 15.
        seekBar.setMax(params.maxValue - params.minValue);
        seekBar.setProgress(params.currentValue - params.minValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips programmatic changes, such as the setProgress from the text watcher, so
                // the bar and the field do not keep rewriting each other.
                if (!fromUser) return;
                int value = params.minValue + progress;
                valueEdit.setText(String.valueOf(value));
                valueEdit.setSelection(valueEdit.getText().length());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        valueEdit.setText(String.valueOf(params.currentValue));
        valueEdit.setSelection(valueEdit.getText().length());
        valueEdit.setImeActionLabel(getContext().getString(R.string.ok), KeyEvent.KEYCODE_ENTER);
        // Attached only after the initial text is set, because the watcher calls
        // dialog.getCurrentFocus() and dialog stays null until super.show runs.
        valueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Only follow typed input, not text set by the seek bar
                    if (dialog.getCurrentFocus() != null) {
                        // Text that is not a number, an empty field included, makes
                        // Integer.valueOf throw NumberFormatException. That is an
                        // IllegalArgumentException, so it is only logged. Out-of-range numbers are
                        // clamped by the seek bar to 0..max.
                        seekBar.setProgress(Integer.valueOf(s.toString()) - params.minValue);
                    }
                } catch (IllegalArgumentException e) {
                    Logger.debug("Illegal argument: " + e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (!params.showPositive) positiveButton.setVisibility(View.GONE);
        if (!params.showNegative) negativeButton.setVisibility(View.GONE);

        if (params.listener != null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the bar's value, not the field's text, so an out-of-range number
                    // typed in comes back clamped. With min 10 and max 50, typing 80 sets progress
                    // 70, which clamps to 40 and returns 50.
                    params.listener.onPositive(dialog, seekBar.getProgress() + params.minValue);
                }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    params.listener.onNegative(dialog);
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

        dialog = super.show();

        return dialog;
    }

}
