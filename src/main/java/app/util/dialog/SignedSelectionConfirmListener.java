/*
 * Dialog button listener that builds a signed value from either a free-text field or a spinner
 * choice and passes it to the callback's onPositive.
 */
package app.util.dialog;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import me.syvavik.common.ui.CustomSpinner;

public final class SignedSelectionConfirmListener implements DialogInterface.OnClickListener {
    public final Boolean signEnabled;
    public final CheckBox signCheckBox;
    public final RadioButton textRadio;
    public final EditText textInput;
    public final ArrayAdapter adapter;
    public final CustomSpinner spinner;
    public final DialogListener callback;

    public SignedSelectionConfirmListener(Boolean signEnabled, CheckBox signCheckBox, RadioButton textRadio, EditText textInput, ArrayAdapter adapter, CustomSpinner spinner, DialogListener callback) {
        this.signEnabled = signEnabled;
        this.signCheckBox = signCheckBox;
        this.textRadio = textRadio;
        this.textInput = textInput;
        this.adapter = adapter;
        this.spinner = spinner;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The sign is '+' only when signEnabled is true and the box is checked, and '-' otherwise.
        // The text field is used when textRadio is checked; otherwise the spinner's selected
        // adapter item is used and must be a String, so the item abc with the box unchecked gives
        // -abc.
        callback.onPositive(dialog, new StringBuilder().append(signEnabled && signCheckBox.isChecked() ? '+' : '-').append(textRadio.isChecked() ? textInput.getText().toString() : (String) adapter.getItem(spinner.getSelectedItemPosition())).toString());
    }
}
