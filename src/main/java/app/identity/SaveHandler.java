/*
 * Delivers SaveTask results back on the thread that created it, through the implicit Handler()
 * binding to that thread's Looper: message 1 hands the list to onSuccess, message 2 the caught
 * exception to onFailure, and other codes or a null callback are ignored.
 */
package app.identity;

import android.os.Handler;
import android.os.Message;

import java.util.List;

public class SaveHandler extends Handler {
    public final IdentityStore.Callback callback;

    public SaveHandler(IdentityStore identityStore, IdentityStore.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (callback != null) {
                    callback.onSuccess((List<Identity>)msg.obj);
                }
                break;
            case 2:
                if (callback != null) {
                    callback.onFailure((Exception)msg.obj);
                }
                break;
        }
    }
}
