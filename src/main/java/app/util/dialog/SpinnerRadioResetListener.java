/*
 * On click, unchecks the radio button, takes focus away from the spinner and moves it to the text
 * field, so input switches from the spinner to free text.
 */
package app.util.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import me.syvavik.common.ui.CustomSpinner;

public final class SpinnerRadioResetListener implements View.OnClickListener {
    public final RadioButton radio;
    public final CustomSpinner spinner;
    public final EditText textInput;

    public SpinnerRadioResetListener(RadioButton radio, CustomSpinner spinner, EditText textInput) {
        this.radio = radio;
        this.spinner = spinner;
        this.textInput = textInput;
    }

    @Override
    public final void onClick(View view) {
        radio.setChecked(false);
        spinner.clearFocus();
        textInput.requestFocus();
    }
}
