/*
 * Dialog button listener that puts a sign in front of the entered text and passes the result to
 * the callback's onPositive.
 */
package app.util.dialog;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import app.util2.Helpers;

public final class SignedInputConfirmListener implements DialogInterface.OnClickListener {
    public final Boolean prefixEnabled;
    public final CheckBox signCheckBox;
    public final DialogListener callback;
    public final EditText textInput;

    public SignedInputConfirmListener(Boolean prefixEnabled, CheckBox signCheckBox, DialogListener callback, EditText textInput) {
        this.prefixEnabled = prefixEnabled;
        this.signCheckBox = signCheckBox;
        this.callback = callback;
        this.textInput = textInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The sign is '+' only when prefixEnabled is true and the box is checked, and '-'
        // otherwise, so the text 5 becomes +5 or -5. prefixEnabled must be non-null because it is
        // unboxed.
        callback.onPositive(dialog, Helpers.newBuilderChar(prefixEnabled && signCheckBox.isChecked() ? '+' : '-').append(textInput.getText().toString()).toString());
    }
}
