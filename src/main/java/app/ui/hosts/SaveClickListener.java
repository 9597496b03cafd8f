/*
 * Click handler, set on the widget form's back button, that runs the fragment's finish2 change
 * check.
 */
package app.ui.hosts;

import android.view.View;

public class SaveClickListener implements View.OnClickListener {
    public final MonitorWidgetConfigFragment2 fragment;

    public SaveClickListener(MonitorWidgetConfigFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.finish2();
    }
}
