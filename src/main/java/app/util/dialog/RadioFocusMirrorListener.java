/*
 * Keeps a pair of radio buttons in step with a view's focus: gaining focus checks the first and
 * unchecks the second, and losing focus does the reverse.
 */
package app.util.dialog;

import android.view.View;
import android.widget.RadioButton;

public final class RadioFocusMirrorListener implements View.OnFocusChangeListener {
    public final RadioButton first;
    public final RadioButton second;

    public RadioFocusMirrorListener(RadioButton first, RadioButton second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        first.setChecked(hasFocus);
        second.setChecked(!hasFocus);
    }
}
