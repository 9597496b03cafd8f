/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry
 * here serves. Nothing is sent anywhere: the custom keys and the recorded exception are written to
 * the log, which is where a crash report's content can be seen on the device.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCustomKeys(CustomKeysAndValues keys) {
        Log.w("Crashlytics", keys.values.toString());
    }

    public void recordException(Throwable e) {
        Log.w("Crashlytics", e);
    }
}
