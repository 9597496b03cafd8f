/*
 * Ties two radio buttons to a view's focus: the first is checked while the view holds focus and
 * the second is checked once it loses it.
 */
package app.util.dialog;

import android.view.View;
import android.widget.RadioButton;

public final class RadioFocusSyncListener implements View.OnFocusChangeListener {
    public final RadioButton first;
    public final RadioButton second;

    public RadioFocusSyncListener(RadioButton first, RadioButton second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        first.setChecked(hasFocus);
        second.setChecked(!hasFocus);
    }
}
