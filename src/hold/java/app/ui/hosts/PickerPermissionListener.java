/*
 * Forwards permission-helper callbacks for the picker screen: an unavailable result goes to the
 * fragment with the stored weak reference, a permission request asks for the missing permissions
 * through the fragment's activity, and a shown rationale does nothing.
 */
package app.ui.hosts;

import java.lang.ref.WeakReference;

import app.billing.PermissionHelper;

public class PickerPermissionListener implements PermissionHelper.PermissionListener
{
	public final PickerFragment fragment;
	public final WeakReference reference;
	
	public PickerPermissionListener(PickerFragment fragment, WeakReference reference)
	{
		this.fragment = fragment;
		this.reference = reference;
	}
	
	@Override
	public void onUnavailable()
	{
		fragment.handleUnavailable(reference);
	}
	
	@Override
	public void onPermissionRequested()
	{
		PermissionHelper.requestMissingPermissions(fragment.getActivity());
	}
	
	@Override
	public void onRationaleShown()
	{
	}
}
