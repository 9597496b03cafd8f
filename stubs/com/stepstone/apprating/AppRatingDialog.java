/*
 * Stand-in for the app-rating dialog library (com.stepstone.apprating:app-rating), which no
 * registry here serves. It is a plain dialog with only the Builder members the app calls: a title,
 * a description, a row of stars with a label for the chosen one, a comment field and three
 * buttons. The answer goes to the showing activity when it implements RatingDialogListener, as in
 * the library. The window animation is taken but not played.
 */
package com.stepstone.apprating;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.ArrayList;
import java.util.List;

public class AppRatingDialog {
    public final FragmentActivity activity;
    public final Builder builder;
    public AlertDialog dialog;
    public RatingBar stars;
    public EditText comment;

    AppRatingDialog(FragmentActivity activity, Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView description = new TextView(activity);
        if (builder.description != 0) {
            description.setText(builder.description);
        }
        stars = new RatingBar(activity);
        stars.setNumStars(builder.numberOfStars);
        stars.setStepSize(1);
        stars.setRating(builder.defaultRating);
        final TextView note = new TextView(activity);
        stars.setOnRatingBarChangeListener((bar, rating, fromUser) -> note.setText(noteFor((int) rating)));
        note.setText(noteFor(builder.defaultRating));
        comment = new EditText(activity);
        if (builder.hint != 0) {
            comment.setHint(builder.hint);
        }
        layout.addView(description);
        layout.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(note);
        layout.addView(comment);

        final RatingDialogListener listener = activity instanceof RatingDialogListener ? (RatingDialogListener) activity : null;
        AlertDialog.Builder alert = new AlertDialog.Builder(activity).setView(layout);
        if (builder.title != 0) {
            alert.setTitle(builder.title);
        }
        alert.setPositiveButton(builder.positiveText, (d, w) -> {
            if (listener != null) listener.onPositiveButtonClicked((int) stars.getRating(), comment.getText().toString());
        });
        alert.setNegativeButton(builder.negativeText, (d, w) -> {
            if (listener != null) listener.onNegativeButtonClicked();
        });
        alert.setNeutralButton(builder.neutralText, (d, w) -> {
            if (listener != null) listener.onNeutralButtonClicked();
        });
        dialog = alert.show();
    }

    String noteFor(int rating) {
        return rating >= 1 && rating <= builder.noteDescriptions.size() ? builder.noteDescriptions.get(rating - 1) : "";
    }

    public static class Builder {
        int positiveText, negativeText, neutralText, title, description, hint, windowAnimation;
        int numberOfStars = 5, defaultRating;
        List<String> noteDescriptions = new ArrayList<>();

        public Builder setPositiveButtonText(int resId) { positiveText = resId; return this; }
        public Builder setNegativeButtonText(int resId) { negativeText = resId; return this; }
        public Builder setNeutralButtonText(int resId) { neutralText = resId; return this; }
        public Builder setNoteDescriptions(List<String> notes) { noteDescriptions = new ArrayList<>(notes); return this; }
        public Builder setNumberOfStars(int count) { numberOfStars = count; return this; }
        public Builder setDefaultRating(int rating) { defaultRating = rating; return this; }
        public Builder setTitle(int resId) { title = resId; return this; }
        public Builder setDescription(int resId) { description = resId; return this; }
        public Builder setWindowAnimation(int resId) { windowAnimation = resId; return this; }
        public Builder setHint(int resId) { hint = resId; return this; }

        public AppRatingDialog create(FragmentActivity activity) {
            return new AppRatingDialog(activity, this);
        }
    }
}
