/*
 * Dialog button listener that, whichever button it is attached to, dismisses the dialog and then
 * opens the purchase screen from the hosts fragment's activity; the which argument is ignored.
 */
package app.ui.hosts;

import android.content.DialogInterface;

import app.billing2.PurchaseRouter;

public final class DismissExitClickListener implements DialogInterface.OnClickListener
{
	public final HostsFragment fragment;
	
	public DismissExitClickListener(final HostsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		dialog.dismiss();
		PurchaseRouter.openPurchaseScreen(fragment.getActivity());
	}
}
