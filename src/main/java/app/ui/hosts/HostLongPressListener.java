/*
 * On a long press of a terminals-list row, shows a titled menu with a single delete entry;
 * choosing it runs the same disconnect confirmation for that row's position as a direct click.
 */
package app.ui.hosts;

import android.app.Activity;
import android.view.View;

import com.alsarex.adminhands.R;

import app.util.dialog.MenuDialog;
import app.util.menu.KeyMenuAdapter;
import app.util.menu.KeyMenuItem;
import app.util2.Helpers;

public final class HostLongPressListener implements View.OnLongClickListener
{
	public final TerminalsFragment.TerminalAdapter adapter;
	public final int position;
	
	public HostLongPressListener(final TerminalsFragment.TerminalAdapter adapter, final int position)
	{
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public final boolean onLongClick(final View view)
	{
		final Activity activity = adapter.fragment.getActivity();
		
		// No menu is shown when the fragment is detached.
		if(activity != null)
		{
			MenuDialog.Params menu = new MenuDialog.Params(activity);
			menu.title = activity.getString(R.string.menu_actions);
			final KeyMenuAdapter adapter2 = new KeyMenuAdapter(adapter.fragment.getActivity(), true);
			KeyMenuItem item = new KeyMenuItem(0, R.string.hosts_group_menu_delete, new HostItemClickListener(adapter, position));
			adapter2.add(item);
			menu.items = adapter2;
			Helpers.showDialog(menu);
		}
		
		// Returning false leaves the long press unconsumed, so the view also delivers a normal
		// click when the finger lifts.
		return false;
	}
}
