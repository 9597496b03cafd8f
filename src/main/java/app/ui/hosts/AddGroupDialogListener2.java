/*
 * Handles the two buttons of a text-input dialog that names a host group, writing the entered text
 * into the given group and refreshing the hosts fragment's list.
 */
package app.ui.hosts;

import android.app.AlertDialog;

import com.alsarex.adminhands.R;

import app.model2.HostGroup;
import app.util.dialog.SimpleDialog;
import app.util3.DialogHelper;

public class AddGroupDialogListener2 implements SimpleDialog.InputListener
{
	public final HostsFragment fragment;
	public final HostGroup group;
	
	public AddGroupDialogListener2(HostsFragment fragment, HostGroup group)
	{
		this.fragment = fragment;
		this.group = group;
	}
	
	@Override
	public void onPositive(AlertDialog dialog, String alias)
	{
		// Empty input keeps the dialog open and shows a message instead, so the group name is
		// never set to an empty string here.
		if(alias.length() == 0)
			DialogHelper.showMessageDialog(fragment.getContext(), fragment.getString(R.string.hosts_action_add_group_empty), fragment.getString(com.alsarex.adminhands.R.string.ok));
		else
		{
			dialog.dismiss();
			group.name = alias;
			// Redraws the list rows so the new name shows.
			fragment.hostsAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onNegative(AlertDialog dialog, String input)
	{
		dialog.dismiss();
	}
}
