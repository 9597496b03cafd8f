/*
 * Clears the error marker on the dialog's input field once its trimmed text is non-empty; text of
 * only whitespace leaves any existing error in place.
 */
package app.ui.hosts;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

public class ClearErrorTextWatcher implements TextWatcher {
    public final ConfirmDialog fragment;
    public ClearErrorTextWatcher(ConfirmDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field itself rather than s and trims it, so typing only spaces does not clear
        // the error.
        String value = fragment.input.getText().toString().trim();
        if (!TextUtils.isEmpty(value)) {
            fragment.input.setError(null);
        }
    }
}
