/*
 * Click handler that calls finish2() on its PickHostFragment for any clicked view.
 */
package app.ui.hosts;

import android.view.View;

public class RunClickListener2 implements View.OnClickListener {
    public final PickHostFragment fragment;

    public RunClickListener2(PickHostFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.finish2();
    }
}
