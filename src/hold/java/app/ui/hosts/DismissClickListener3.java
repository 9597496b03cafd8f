/*
 * Dialog button handler that does nothing but dismiss its dialog, shared through one stateless
 * instance.
 */
package app.ui.hosts;

import android.content.DialogInterface;

public final class DismissClickListener3 implements DialogInterface.OnClickListener {
    public final static DismissClickListener3 INSTANCE = new DismissClickListener3();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
