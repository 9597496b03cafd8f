/*
 * Handles one language choice: if it differs from the current language, the listener stores its
 * index under app_language and tells the user a restart is needed.
 */
package app.settings;

import android.content.Context;
import android.view.View;

import app.billing.LocaleHelper;
import app.util.dialog.SimpleDialog;

import com.alsarex.adminhands.R;

import kotlin.collections.ArraysKt;

public final class LanguageOptionClickListener implements View.OnClickListener {
    public final GeneralSettingsFragment fragment;
    public final int languageIndex;

    public LanguageOptionClickListener(GeneralSettingsFragment generalSettingsFragment, int i) {
        this.fragment = generalSettingsFragment;
        this.languageIndex = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Context context = this.fragment.getContext();
        // Without a context the fragment is detached, and the choice is dropped.
        if (context != null) {
            String[] languages = LocaleHelper.LANGUAGES;
            // indexOf returns -1 when the current language is not in LANGUAGES, so any option then
            // counts as a change; picking the current language does nothing.
            if (this.languageIndex != ArraysKt.indexOf(languages, LocaleHelper.getLanguage2())) {
                String language = languages[this.languageIndex];
                // Only the index is stored, and apply writes it asynchronously; nothing here
                // switches the running locale.
                LocaleHelper.preferences.edit().putInt("app_language", this.languageIndex).apply();
                SimpleDialog.showMessage(context, this.fragment.getString(R.string.messages_restart_required_body));
            }
        }
    }
}
