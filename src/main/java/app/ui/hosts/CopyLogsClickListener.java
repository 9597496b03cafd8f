package app.ui.hosts;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.alsarex.adminhands.R;

/**
 * "Copy" in the logs menu: puts the log text on the clipboard under the label "logs".
 */
public final class CopyLogsClickListener implements View.OnClickListener {
    public final LogsFragment fragment;

    public CopyLogsClickListener(LogsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("logs", fragment.logText.getText().toString()));
        Toast.makeText(fragment.getActivity(), R.string.logs_action_copied, Toast.LENGTH_SHORT).show();
    }
}
