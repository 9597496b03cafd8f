package app.action.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Closes the soft keyboard when the IME Done action fires.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final ActionsAdapter.ActionFormHolder holder;

    public EditorActionListener(ActionsAdapter.ActionFormHolder actionFormHolder) {
        this.holder = actionFormHolder;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        ActionsAdapter.ActionFormHolder actionFormHolder = this.holder;
        // 6 is EditorInfo.IME_ACTION_DONE
        if (i != 6) {
            // Returning false leaves all other IME actions to default handling.
            return false;
        }
        View currentFocus = actionFormHolder.adapter.activity.getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) actionFormHolder.adapter.activity.getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        // Done is consumed even when nothing has focus.
        return true;
    }
}
