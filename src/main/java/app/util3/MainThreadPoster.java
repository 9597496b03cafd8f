/*
 * LiveData holder whose setValue may be called from any thread; calls made off the main thread are
 * handed to a Handler on the main looper.
 */
package app.util3;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

public class MainThreadPoster extends MutableLiveData {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Sets the value directly on the main thread, otherwise posts it there.
    @Override
    public void setValue(Object value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setValue(value);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs later on the main thread in post order, so observers see the value only
                    // after the current main-thread work finishes.
                    MainThreadPoster.super.setValue(value);
                }
            });
        }
    }
}
