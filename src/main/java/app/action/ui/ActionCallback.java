package app.action.ui;

import app.callback.Completable;

/**
 * Deferred action that reopens the file picker for the owning form.
 */
public final class ActionCallback implements Completable {
  public final FormDialogListener owner;

  public ActionCallback(FormDialogListener owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.holder.pickFile();
  }
}
