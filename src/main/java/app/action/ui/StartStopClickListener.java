package app.action.ui;

import android.content.Intent;
import android.view.View;

import app.billing2.PurchaseRouter;
import app.documents.Action;
import app.model.Cursor2;
import app.util.dialog.SimpleDialog;

import com.alsarex.adminhands.R;
import com.alsarex.adminhands.actions.ActionsService;

/**
 * Toggles the whole action: stops it if any host is running or queued, otherwise starts it on every
 * host.
 */
public final class StartStopClickListener implements View.OnClickListener {
    public final ActionsAdapter.ActionFormHolder holder;

    public StartStopClickListener(ActionsAdapter.ActionFormHolder actionFormHolder) {
        this.holder = actionFormHolder;
    }

    @Override
    public final void onClick(View view) {
        ActionsAdapter.ActionFormHolder actionFormHolder = this.holder;
        boolean hasRunning = actionFormHolder.adapter.model.hasRunningOrQueued();
            Intent intent;
            // Stopping posts a cursor for the action and asks the service to disconnect all hosts
            // of this action id.
            if (hasRunning) {
                app.bus.BusProvider.getInstance().post(new Cursor2(actionFormHolder.adapter.model.number));
                intent = new Intent(actionFormHolder.context, ActionsService.class);
                intent.putExtra("actionId", actionFormHolder.adapter.model.number);
                intent.putExtra("disconnect", true);
                actionFormHolder.context.startService(intent);
            } else {
                ActionsAdapter actionsAdapter = actionFormHolder.adapter;
                boolean hasFreeSlot = true;
                int size = 0;
                // Without the unlock feature, every host needs a free slot; one missing slot
                // blocks the whole start.
                if (!PurchaseRouter.hasUnlockFeature(actionsAdapter.activity)) {
                    for (int i = 0; i < actionsAdapter.model.hosts.size(); i++) {
                        if (!actionsAdapter.hasFreeSlot(i)) {
                            hasFreeSlot = false;
                            break;
                        }
                    }
                }
                if (hasFreeSlot) {
                    intent = new Intent(actionFormHolder.context, ActionsService.class);
                    intent.putExtras(actionFormHolder.saveState());
                    actionFormHolder.context.startService(intent);
                    // Statuses are marked ENQUEUED only after the service is started, then the
                    // list is refreshed once.
                    while (size < actionFormHolder.adapter.model.hosts.size()) {
                        actionFormHolder.adapter.model.statuses.set(size, Action.Status.ENQUEUED);
                        size++;
                    }
                    actionFormHolder.adapter.notifyDataSetChanged();
                } else {
                    final ActionsAdapter actionsAdapter2 = actionFormHolder.adapter;
                    if (actionsAdapter2.activity != null) {
                        SimpleDialog.showQuestion(actionsAdapter2.activity, (int) R.string.hosts_locked2, new HostsDialogCallback(actionsAdapter2));
                    }
                }
            }
    }
}
