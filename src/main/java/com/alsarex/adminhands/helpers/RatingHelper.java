/*
 * Decides when to show a rating dialog and offers the follow-up actions of opening the store page
 * and sending feedback email. A counter in the package-named SharedPreferences is raised by
 * plusCreate and reset to zero by setToNull. A disabled flag set by disable blocks the dialog.
 * show builds the dialog only when the flag is unset and the counter has reached
 * maxNumberOfAccess.
 */
package com.alsarex.adminhands.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.alsarex.adminhands.R;
import com.stepstone.apprating.AppRatingDialog;

import java.util.Arrays;

public class RatingHelper {

    private static final String SP_NUM_OF_ACCESS = "numOfAccess";
    private static final String SP_DISABLED = "disabled";
    /**
     * With 2, show returns false for counts 0 and 1 and shows the dialog at 2 or more.
     */
    public static final int maxNumberOfAccess = 2;
    public static final int minRate = 3;

    /**
     * Tries the market: URI first; when no app handles it, opens the web store page for the same
     * package.
     */
    public static void openMarket(Context context) {
        final String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Opens a chooser for an email with the given address, a fixed subject and the given body.
     */
    public static void sendEmail(Context context, String address, String text) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/email");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        i.putExtra(Intent.EXTRA_SUBJECT, "App Feedback (Admin Hands)");
        i.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(i, context.getString(R.string.send_email)));
    }

    public static void disable(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean(SP_DISABLED, true);
        ed.apply();
    }

    public static void setToNull(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putInt(SP_NUM_OF_ACCESS, 0);
        ed.apply();
    }

    public static boolean show(final FragmentActivity context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        boolean disabled = sharedPreferences.getBoolean(SP_DISABLED, false);
        int numOfAccess = sharedPreferences.getInt(SP_NUM_OF_ACCESS, 0);
        // Disabled wins over the count. show does not change the counter itself, so later calls
        // keep showing the dialog until setToNull or disable.
        if (disabled || numOfAccess < maxNumberOfAccess) return false;
        new AppRatingDialog.Builder()
                .setPositiveButtonText(R.string.rating_positive_button)
                .setNegativeButtonText(R.string.rating_negative_button)
                .setNeutralButtonText(R.string.rating_neutral_button)
                .setNoteDescriptions(Arrays.asList(context.getString(R.string.rating_star_1), context.getString(R.string.rating_star_2), context.getString(R.string.rating_star_3), context.getString(R.string.rating_star_4), context.getString(R.string.rating_star_5)))
                .setNumberOfStars(5)
                .setDefaultRating(5)
                .setTitle(R.string.rating_title)
                .setDescription(R.string.rating_text)
                .setWindowAnimation(R.style.RateDialogFadeAnimation)
                .setHint(R.string.rating_hint)
                .create(context)
                .show();
        return true;
    }

    public static void plusCreate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        int numOfAccess = sharedPreferences.getInt(SP_NUM_OF_ACCESS, 0);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        // A missing key reads as 0, so the first call stores 1; pre-increment stores the raised
        // value.
        ed.putInt(SP_NUM_OF_ACCESS, ++numOfAccess);
        ed.apply();
    }

}
