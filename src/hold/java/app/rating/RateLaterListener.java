/*
 * Dialog button handler that calls onDisconnected on the RatingDialog's BillingCallback and
 * ignores the click when none is set.
 */
package app.rating;

import android.content.DialogInterface;

import app.text.listener.BillingCallback;

public final class RateLaterListener implements DialogInterface.OnClickListener {
    public final RatingDialog dialog;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        RatingDialog ratingDialog = this.dialog;
        int value = RatingDialog.value;
        // The callback is fetched on each click, so one assigned after the dialog is shown is
        // still used.
        BillingCallback listener = ratingDialog.getListener();
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    public RateLaterListener(RatingDialog ratingDialog) {
        this.dialog = ratingDialog;
    }
}
