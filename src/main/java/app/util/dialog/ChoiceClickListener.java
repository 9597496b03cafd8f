/*
 * Routes a view click to one of two confirm callbacks: mode 0 calls onNegative, while any other
 * value, such as 1 or -1, calls onPositive.
 */
package app.util.dialog;

import android.view.View;

public final class ChoiceClickListener implements View.OnClickListener {
    public final int mode;
    public final ConfirmListener callback;

    public ChoiceClickListener(int mode, ConfirmListener callback) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        if (mode == 0)
            callback.onNegative();
        else
            callback.onPositive();
    }
}
