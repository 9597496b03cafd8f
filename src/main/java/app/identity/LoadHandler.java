/*
 * Delivers LoadTask results on the thread whose Looper the implicit Handler() constructor bound it
 * to: message 1 passes the list to onSuccess, message 2 passes the exception to onFailure, and
 * other codes or a null callback do nothing.
 */
package app.identity;

import android.os.Handler;
import android.os.Message;

import java.util.List;

public class LoadHandler extends Handler {
    public final IdentityStore.Callback callback;

    public LoadHandler(IdentityStore identityStore, IdentityStore.Callback callback) {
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
