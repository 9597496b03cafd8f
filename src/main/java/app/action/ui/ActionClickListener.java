package app.action.ui;

import android.content.Intent;
import android.view.View;

import app.documents.Action;
import app.model.Cursor2;
import app.util.dialog.SimpleDialog;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.actions.ActionsService;

/**
 * Per-host row tap: stop the host if running, otherwise start it when a slot is free.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final ActionsAdapter.ActionHolder holder;
    public final int position;

    public ActionClickListener(ActionsAdapter.ActionHolder actionHolder, int i) {
        this.holder = actionHolder;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        ActionsAdapter.ActionHolder actionHolder = this.holder;
        int i = this.position;
        Intent intent;
        // Row positions are one above host indexes; row 3 is host 2.
        if (actionHolder.adapter.model.isRunning(i - 1)) {
            // Stopping posts a cursor for this host and asks the service to disconnect only this
            // position.
            app.bus.BusProvider.getInstance().post(new Cursor2(actionHolder.adapter.model.number, i - 1));
            intent = new Intent(actionHolder.adapter.activity, ActionsService.class);
            intent.putExtra("actionId", actionHolder.adapter.model.number);
            intent.putExtra("disconnect", true);
            intent.putExtra("position", i - 1);
            actionHolder.adapter.activity.startService(intent);
        } else if (actionHolder.adapter.hasFreeSlot(i - 1)) {
            intent = new Intent(actionHolder.adapter.activity, ActionsService.class);
            ActionsAdapter.ActionFormHolder formHolder = actionHolder.adapter.formHolder;
            // The form state supplies the action parameters; only this host's position is added.
            intent.putExtras(formHolder != null ? formHolder.saveState() : null);
            intent.putExtra("position", i - 1);
            actionHolder.adapter.activity.startService(intent);
            // Marked ENQUEUED only after the service start is requested.
            actionHolder.adapter.model.statuses.set(i - 1, Action.Status.ENQUEUED);
            actionHolder.adapter.notifyDataSetChanged();
        } else {
            final ActionsAdapter actionsAdapter = actionHolder.adapter;
            if (actionsAdapter.activity != null) {
                SimpleDialog.showQuestion(actionsAdapter.activity, R.string.hosts_locked2, new HostsDialogCallback(actionsAdapter));
            }
        }
    }
}
