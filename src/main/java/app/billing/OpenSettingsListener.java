/*
 * Dialog button handler that opens the system's application-details settings screen for this app's
 * package. It starts that screen only while the weakly held activity is still alive and
 * FileChooser.hasActivityFor accepts the intent.
 */
package app.billing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.lang.ref.WeakReference;

public final class OpenSettingsListener implements DialogInterface.OnClickListener {
    public final WeakReference activityRef;
    public final Activity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        WeakReference actRef = this.activityRef;
        Activity activity = this.activity;
        // If the weakly referenced activity has been collected, the click does nothing.
        Activity it = (Activity)actRef.get();
        if (it != null){
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package name is read from the strongly held activity field, while the weakly
            // held one is used to start the screen.
            intent.setData(Uri.fromParts("package", activity.getPackageName(), (String)null));
            intent.addFlags(268435456); // FLAG_ACTIVITY_NEW_TASK
            if (FileChooser.hasActivityFor(it, intent))
                it.startActivity(intent);
        }
    }

    public OpenSettingsListener(WeakReference activityRef, Activity activity) {
        this.activityRef = activityRef;
        this.activity = activity;
    }
}
