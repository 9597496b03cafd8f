/*
 * Static helpers for fingerprint and biometric login. The checks cover API level, fingerprint
 * hardware, enrolled fingerprints and the USE_FINGERPRINT permission through
 * FingerprintManagerCompat and ActivityCompat. Each check stands alone, and none of them shares
 * state with another. authenticateByBiometric shows an androidx BiometricPrompt whose callback
 * runs on the main thread through MainThreadExecutor.
 */
package me.syvavik.common.helpers;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

public class BiometricUtils {
    /**
     * True from API 28 (P) upward.
     */
    public static boolean isBiometricPromptEnabled() {
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P);
    }

    /**
     * True from API 23 (M) upward.
     */
    public static boolean isSdkVersionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isHardwareSupported(Context context) {
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);

        return fingerprintManager.isHardwareDetected();
    }


    public static boolean isFingerprintAvailable(Context context) {

        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);

        return fingerprintManager.hasEnrolledFingerprints();
    }

    public static boolean isPermissionGranted(Context context) {

        return ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) ==
                PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.P)
    public static void authenticateByBiometric(FragmentActivity context, BiometricPrompt.AuthenticationCallback callback) {
        CancellationSignal cancellationSignal = new CancellationSignal();
        // Routing callbacks through MainThreadExecutor lets the callback update views directly.
        BiometricPrompt biometricPrompt = new BiometricPrompt(context, new MainThreadExecutor(), callback);
        // The prompt uses a fixed English title and a Cancel button; the outcome reaches the
        // caller only through the callback.
        biometricPrompt.authenticate(new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Please authenticate")
                .setNegativeButtonText("Cancel")
                .build());
    }

    /**
     * Posts each Runnable to a Handler on the main looper, so it runs later on the main thread
     * even when execute is called from that thread.
     */
    public static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }
}
