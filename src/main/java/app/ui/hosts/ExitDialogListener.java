/*
 * Two-button purchase prompt whose activity is read from the hosts fragment at click time:
 * positive dismisses and opens the purchase screen, negative only dismisses, and the typed text is
 * ignored.
 */
package app.ui.hosts;

import android.app.AlertDialog;

import app.billing2.PurchaseRouter;
import app.util.dialog.SimpleDialog;

public class ExitDialogListener implements SimpleDialog.InputListener
{
	public final HostsFragment fragment;
	
	public ExitDialogListener(HostsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onPositive(AlertDialog dialog, String alias)
	{
		dialog.dismiss();
		PurchaseRouter.openPurchaseScreen(fragment.getActivity());
	}
	
	@Override
	public void onNegative(AlertDialog dialog, String input)
	{
		dialog.dismiss();
	}
}
