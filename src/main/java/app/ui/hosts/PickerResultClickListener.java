/*
 * Ends the picker activity with RESULT_OK (-1) and returns in result_pos the pos extra the
 * activity was started with, or 0 when that extra is absent.
 */
package app.ui.hosts;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

public class PickerResultClickListener implements View.OnClickListener
{
	public final Fragment fragment;

	public PickerResultClickListener(Fragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view)
	{
		Intent intent = new Intent();
		intent.putExtra("result_pos", fragment.getActivity().getIntent().getIntExtra("pos", 0));
		fragment.getActivity().setResult(-1, intent);
		fragment.getActivity().finish();
	}
}
