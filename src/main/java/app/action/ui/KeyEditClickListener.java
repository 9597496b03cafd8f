package app.action.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.billing.FileChooser;
import app.callback.CompletionListener;
import app.util.dialog.SimpleDialog;

import com.alsarex.adminhands.R;

/**
 * Key field tap: with a key already chosen, ask whether to replace or delete it; otherwise start
 * picking.
 */
public final class KeyEditClickListener implements View.OnClickListener {
    public final ActionsAdapter.ActionFormHolder holder;
    public final CompletionListener callback;

    public KeyEditClickListener(ActionsAdapter.ActionFormHolder actionFormHolder, CompletionListener completionListener) {
        this.holder = actionFormHolder;
        this.callback = completionListener;
    }

    @Override
    public final void onClick(View view) {
        ActionsAdapter.ActionFormHolder actionFormHolder = this.holder;
        CompletionListener completionListener = this.callback;
        Context context = actionFormHolder.itemView.getContext();
        // A detached root view yields no context, and then the tap does nothing.
        if (context != null) {
            // Either a path or a Uri counts as an existing key selection.
            if (!TextUtils.isEmpty(actionFormHolder.selectedFile) || actionFormHolder.selectedFileUri != null) {
                SimpleDialog.Builder builder = new SimpleDialog.Builder(context);
                builder.cancelable = true;
                builder.message = context.getString(R.string.host_edit_key_choose);
                builder.showInput = false;
                builder.listener = new FormDialogListener(actionFormHolder, context, completionListener);
                builder.showPositive = true;
                builder.showNegative = true;
                builder.positiveText = context.getString(R.string.host_edit_key_replace);
                builder.negativeText = context.getString(R.string.host_edit_key_delete);
                builder.build().show();
            } else if (FileChooser.isDocumentPickerMissing(context)) {
                completionListener.onCompleted(() -> actionFormHolder.pickFile());
            } else {
                actionFormHolder.pickFile();
            }
        }
    }
}
