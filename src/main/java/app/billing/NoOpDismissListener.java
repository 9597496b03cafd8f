/*
 * Dismiss listener that does nothing, shared through one static instance.
 */
package app.billing;

import android.content.DialogInterface;

public final class NoOpDismissListener implements DialogInterface.OnDismissListener {
   public static final NoOpDismissListener instance = new NoOpDismissListener();
   @Override
   public final void onDismiss(DialogInterface dialogInterface) {
      // no-op
   }
}
