/*
 * Watches the host field of ConfirmDialog and clears its key field whenever the host text becomes
 * empty or only whitespace, so a key never stays next to a blank host.
 */
package app.ui.hosts;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

public class HostFieldWatcher implements TextWatcher {
    public final ConfirmDialog fragment;

  @Override
  public void afterTextChanged(Editable editable) {
  }

  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Because the text is trimmed, a field of spaces counts as empty.
        if(TextUtils.isEmpty(this.fragment.hostField.getText().toString().trim())) {
            this.fragment.keyField.setText("");
        }
    }

    public HostFieldWatcher(ConfirmDialog fragment) {
        super();
        this.fragment = fragment;
    }
}
