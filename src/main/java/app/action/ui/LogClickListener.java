package app.action.ui;

import android.content.Intent;
import android.view.View;

import app.documents.Action;
import app.documents.ActionStack;
import app.util3.LogBuffer;

import com.alsarex.adminhands.ui.activities.LogsActivity;

/**
 * Opens the log viewer for one host row of the action.
 */
public final class LogClickListener implements View.OnClickListener {
    public final ActionsAdapter.ActionHolder holder;
    public final int position;

    public LogClickListener(ActionsAdapter.ActionHolder actionHolder, int i) {
        this.holder = actionHolder;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        ActionsAdapter.ActionHolder actionHolder = this.holder;
        int i = this.position;
        Action action = ActionStack.INSTANCE.getAction(actionHolder.adapter.model.number);
            // The action may no longer be in the stack; then the tap does nothing.
            if (action != null) {
                Intent intent = new Intent(actionHolder.adapter.activity, LogsActivity.class);
                // Row positions start one above host indexes, so position 2 maps to buffer 1.
                i--;
                LogBuffer logBuffer = (LogBuffer) action.buffers.get(i);
                String text = null;
                if (logBuffer != null) {
                    // A missing buffer sends a null text extra.
                    text = logBuffer.buffer.toString();
                }
                intent.putExtra("text", text);
                intent.putExtra("pos", i);
                actionHolder.adapter.activity.startActivityForResult(intent, 1991);
            }
    }
}
