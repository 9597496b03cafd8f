/*
 * On click, unchecks the radio button, takes focus away from the text field and gives it to the
 * spinner, so input switches from free text to the spinner.
 */
package app.util.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import me.syvavik.common.ui.CustomSpinner;

public final class TextRadioResetListener implements View.OnClickListener {
    public final RadioButton radio;
    public final EditText textInput;
    public final CustomSpinner spinner;

    public TextRadioResetListener(RadioButton radio, EditText textInput, CustomSpinner spinner) {
        this.radio = radio;
        this.textInput = textInput;
        this.spinner = spinner;
    }

    @Override
    public final void onClick(View view) {
        radio.setChecked(false);
        textInput.clearFocus();
        spinner.requestFocus();
    }
}
