/*
 * Toggles the "useFingerprintAuth" preference behind two checks. Without premium features, a toast
 * asks the user to upgrade. Without enrolled fingerprints, a toast asks them to enroll. Only when
 * both checks pass is the stored flag negated and the fragment's menu refreshed.
 */
package app.settings;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.alsarex.adminhands.R;

import app.billing2.PurchaseRouter;
import app.util3.DialogHelper;

public final class FingerprintAuthToggleClickListener implements View.OnClickListener {

    public final SecuritySettingsFragment fragment;

    public FingerprintAuthToggleClickListener(SecuritySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        {
            Context context = fragment.getContext();
            if (context != null) {
                if (!PurchaseRouter.hasPremiumFeatures(context)) {
                    // The upgrade text is a format string, and its placeholder is filled with the
                    // feature name "Fingerprint auth".
                    String message = String.format(fragment.getString(R.string.purchases_upgrade_text), "Fingerprint auth");
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } else {
                    // The value is read before the enrollment check but is used only in the branch
                    // that writes it back negated.
                    boolean useFingerprintAuth = DialogHelper.getBooleanPreference(context, "useFingerprintAuth");
                    if (!DialogHelper.hasEnrolledFingerprints(context)) {
                        Toast.makeText(context, fragment.getString(com.alsarex.adminhands.R.string.settings_please_enroll),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        DialogHelper.putBooleanPreference(context, "useFingerprintAuth", !useFingerprintAuth);
                        fragment.refreshMenu(false);
                    }
                }
            }
        }
    }
}
