/*
 * Dialog button listener that reads the text field's current content at click time and passes it,
 * with the dialog, to the callback's onPositive; which button fired is ignored.
 */
package app.util.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

public class CallbackTextListener implements DialogInterface.OnClickListener {
    public final DialogListener callback;
    public final EditText textInput;

    public CallbackTextListener(DialogListener callback, EditText textInput) {
        this.callback = callback;
        this.textInput = textInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onPositive(dialog, textInput.getText().toString());
    }
}
