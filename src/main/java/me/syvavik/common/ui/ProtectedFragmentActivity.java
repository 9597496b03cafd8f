/*
 * Asks for the password again on top of any activity that extends it, when the shared LockMonitor
 * reports that a lock is needed. Each instance adds its listener to the monitor in onCreate and
 * removes it in onDestroy. The relogin dialog and its owning activity are static, so one dialog is
 * shared across all such activities. askPass replaces that dialog, onResume moves it to the
 * resumed activity, and saved instance state brings it back after recreation.
 */
package me.syvavik.common.ui;

import android.os.Bundle;

import androidx.biometric.BiometricPrompt;

import app.billing.FileChooser;

import com.alsarex.adminhands.common.BaseFragmentActivity;

import app.util3.DialogHelper;
import app.util3.LockMonitor;

import me.syvavik.common.helpers.BiometricUtils;

import java.util.concurrent.Executor;

public abstract class ProtectedFragmentActivity extends BaseFragmentActivity {

  /**
   * Shared by every instance, and null whenever no relogin dialog is up.
   */
  public static ReloginDialog currentDialog;
  private static ProtectedFragmentActivity dialogOwner;
  public boolean reloginShown = false;

  public LockMonitor.Listener passListener = new LockMonitor.Listener() {
    @Override
    public void onUnlocked() {
      dismissPassDialog();
    }

    @Override
    public void onLockRequired() {
      // The first lock request only sets the flag; askPass runs when a request arrives with the
      // flag already set.
      if (!FileChooser.useDocumentPicker) {
        FileChooser.useDocumentPicker = true;
      } else {
        askPass();
      }
    }
  };

  public static void dismissPassDialog() {
    if (currentDialog != null) {
        currentDialog.dismiss();
        currentDialog = null;
        dialogOwner = null;
    }
  }

  public final void askPass() {
    dismissPassDialog();
    currentDialog = ReloginDialog.show(this);
    dialogOwner = this;
    reloginShown = true;
      // also offer biometric unlock when it is enabled and available
      if (DialogHelper
        .getBooleanPreference(this, "useFingerprintAuth")
        && DialogHelper
        .getBooleanPreference(this, "askPasswordBg")
        && DialogHelper.hasFingerprintPermission(getApplicationContext())
        && DialogHelper.hasFingerprintHardware(getApplicationContext())) {
      // A successful fingerprint only closes the password dialog; on failure the dialog stays open
      // for typed entry.
      BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
          dismissPassDialog();
        }
      };
      Executor executor = new BiometricUtils.MainThreadExecutor();
      DialogHelper.showBiometricPrompt(
          new BiometricPrompt(ProtectedFragmentActivity.this, executor, callback));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LockMonitor.getInstance().listeners.add(passListener);
    if (savedInstanceState != null) {
      reloginShown = savedInstanceState.getBoolean("reloginShow", false);
      boolean pass = savedInstanceState.getBoolean("shouldCheckPass", false);
      // The dialog is shown again only if it was showing and the flag was set when state was
      // saved.
      if (reloginShown && (pass)) askPass();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Only the owner closes the dialog, so destroying one activity leaves a dialog opened by
    // another in place.
    if (dialogOwner == this) dismissPassDialog();
    LockMonitor.getInstance().listeners.remove(passListener);
  }

  @Override
  public void onResume() {
    super.onResume();
    // A dialog still showing from another activity is closed and opened again on this one, which
    // becomes its owner.
    if (currentDialog != null && currentDialog.isShowing()) {
      currentDialog.dismiss();
      currentDialog = ReloginDialog.show(this);
      dialogOwner = this;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("reloginShow", currentDialog != null && currentDialog.isShowing());
    outState.putBoolean("shouldCheckPass", FileChooser.useDocumentPicker);
  }
}
