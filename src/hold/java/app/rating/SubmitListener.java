/*
 * Dialog button handler that reads the rating and comment from a RatingView at click time and
 * passes both to the dialog's BillingCallback through onFailure, if a callback is set.
 */
package app.rating;

import android.content.DialogInterface;

import app.text.listener.BillingCallback;

public final class SubmitListener implements DialogInterface.OnClickListener {
    public final RatingView dialogView;
    public final RatingDialog dialog;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        RatingView ratingView = this.dialogView;
        RatingDialog ratingDialog = this.dialog;
        int value = RatingDialog.value;
        // If getRateNumber returns a fractional type, the int cast truncates toward zero, so 4.5
        // is sent as 4.
        int rating = (int)ratingView.getRateNumber();
        String comment = ratingView.getComment();
        BillingCallback listener = ratingDialog.getListener();
        if (listener != null) {
            listener.onFailure(rating, comment);
        }
    }

    public SubmitListener(RatingView ratingView, RatingDialog ratingDialog) {
        this.dialogView = ratingView;
        this.dialog = ratingDialog;
    }
}
