/*
 * Runs on the looper of the thread that created it and turns a load worker's message into a
 * callback. what 1 calls onSuccess, and what 2 calls onFailure with the exception in obj. Other
 * codes and a null callback do nothing.
 */
package app.documents;

import android.os.Handler;
import android.os.Message;

public class LoadHandler extends Handler {
    public final ActionStack.Callback callback;

    public LoadHandler(ActionStack stack, ActionStack.Callback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message inputMessage) {
        switch (inputMessage.what) {
            case 1:
                if (callback != null) {
                    callback.onSuccess();
                }
                break;
            case 2:
                if (callback != null) {
                    callback.onFailure((Exception) inputMessage.obj);
                }
                break;
        }
    }
}
