/*
 * Decides what the add button does while an action list exists. With hosts selected it opens the
 * actions screen to create a new entry, or shows a question dialog when no more hosts can be
 * added. Without a selection it reopens the actions screen for existing actions, or explains that
 * bulk work is impossible.
 */
package app.ui.hosts;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.ui.activities.ActionsActivity;

import app.documents.ActionStack;
import app.util.dialog.SimpleDialog;
import app.util3.DialogHelper;

public final class AddHostClickListener2 implements View.OnClickListener
{
	public final HostsFragment fragment;
	
	public AddHostClickListener2(final HostsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(final View view)
	{
		// With no action list at all, the click does nothing.
		if(ActionStack.INSTANCE.actions != null)
		{
			if(fragment.getSelectedHosts().size() > 0)
			{
				if(fragment.canAddMoreHosts())
				{
					Intent intent = new Intent(fragment.getActivity(), ActionsActivity.class);
					// createNew true asks the actions screen for a new entry; the branch without a
					// selection passes false.
					intent.putExtra("createNew", true);
					
					fragment.startActivity(intent);
				}
				else
				{
					FragmentActivity activity = fragment.getActivity();
					
					// getActivity is null once the fragment is detached, so the dialog is skipped
					// then.
					if(activity != null)
						SimpleDialog.showQuestion(activity, R.string.hosts_locked2, new ConfirmExitListener(fragment, activity));
				}
			}
			else if(ActionStack.INSTANCE.size() > 0)
			{
				Intent intent = new Intent(fragment.getActivity(), ActionsActivity.class);
				intent.putExtra("createNew", false);
				
				fragment.startActivity(intent);
			}
			else
				DialogHelper.showMessageDialog(fragment.getContext(), fragment.getString(R.string.hosts_bulk_impossible), fragment.getString(com.alsarex.adminhands.R.string.ok));
		}
	}
}
