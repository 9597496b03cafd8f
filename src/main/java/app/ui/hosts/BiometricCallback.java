/*
 * Biometric prompt callback for the login screen. Success hides the login fragment and logs in.
 * Any error moves focus to the password field so the password can be typed instead.
 */
package app.ui.hosts;

import androidx.biometric.BiometricPrompt;

class BiometricCallback extends BiometricPrompt.AuthenticationCallback {
    private final LoginFragment fragment;

    public BiometricCallback(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        fragment.passwordEdit.requestFocus();
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        fragment.hideFragmentAndLogin();
    }
}
