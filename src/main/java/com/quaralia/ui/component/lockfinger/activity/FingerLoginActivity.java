package com.quaralia.ui.component.lockfinger.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;

import lib.frame.ui.component.lockfinger.util.FingerprintHelper;

/**
 * The fingerprint check: the system's biometric prompt asks for an enrolled finger. Only a match
 * opens the page that was waiting behind it ("target"); a cancel, an error or a phone without an
 * enrolled finger leaves it closed.
 */
public class FingerLoginActivity extends Activity {

    /** Checks the finger, then opens target. */
    public static void go(Activity activity, Class<?> target) {
        activity.startActivity(new Intent(activity, FingerLoginActivity.class).putExtra("target", target.getName()));
    }

    /** Checks the finger (when fingerprint login is being switched on); nothing opens after. */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FingerLoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !FingerprintHelper.isAvailable()) {
            finish();
            return;
        }
        new BiometricPrompt.Builder(this)
                .setTitle(getString(com.quaralia.ui.R.string.finger_login_title))
                .setNegativeButton(getString(android.R.string.cancel), getMainExecutor(), (dialog, which) -> finish())
                .build()
                .authenticate(new CancellationSignal(), getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        openTarget();
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        finish();
                    }
                });
    }

    private void openTarget() {
        String target = getIntent().getStringExtra("target");
        if (target != null) {
            startActivity(new Intent().setClassName(this, target));
        }
        finish();
    }
}
