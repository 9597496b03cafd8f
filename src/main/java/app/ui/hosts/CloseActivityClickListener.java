/*
 * Finishes the file-servers fragment's activity on click; the fragment must still be attached,
 * since getActivity is used without a check.
 */
package app.ui.hosts;

import android.view.View;

public final class CloseActivityClickListener implements View.OnClickListener
{
	public final FileServersFragment fragment;
	
	public CloseActivityClickListener(final FileServersFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(final View view)
	{
		fragment.getActivity().finish();
	}
}
