/*
 * Stand-in for the listener of the app-rating dialog library (com.stepstone.apprating:app-rating),
 * which no registry here serves. Only the members the app uses. As in the library, the activity
 * that shows the dialog receives the answer when it implements this interface.
 */
package com.stepstone.apprating.listener;

public interface RatingDialogListener {
    /** "Submit": the chosen number of stars and the typed comment. */
    void onPositiveButtonClicked(int rate, String comment);

    /** "Never". */
    void onNegativeButtonClicked();

    /** "Later". */
    void onNeutralButtonClicked();
}
