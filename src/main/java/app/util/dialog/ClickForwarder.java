/*
 * Adapts a DialogListener to a dialog button click handler that calls onNegative for every button,
 * whatever the value of which.
 */
package app.util.dialog;

import android.content.DialogInterface;

public class ClickForwarder implements DialogInterface.OnClickListener {

    public final DialogListener listener;

    public ClickForwarder(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onNegative(dialog);
    }

}
