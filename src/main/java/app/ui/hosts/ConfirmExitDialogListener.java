/*
 * Answers a two-button dialog tied to an activity: the positive button dismisses the dialog and
 * then opens the purchase screen from that activity, while the negative button only dismisses it;
 * the typed input is ignored.
 */
package app.ui.hosts;

import android.app.Activity;
import android.app.AlertDialog;

import app.billing2.PurchaseRouter;
import app.util.dialog.SimpleDialog;

public class ConfirmExitDialogListener implements SimpleDialog.InputListener
{
	public final Activity activity;
	
	public ConfirmExitDialogListener(HostsFragment fragment, Activity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onPositive(AlertDialog dialog, String input)
	{
		dialog.dismiss();
		PurchaseRouter.openPurchaseScreen(activity);
	}
	
	@Override
	public void onNegative(AlertDialog dialog, String input)
	{
		dialog.dismiss();
	}
}
