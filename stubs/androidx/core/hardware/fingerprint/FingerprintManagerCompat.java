// Stand-in for AndroidX core: FingerprintManagerCompat, fingerprint checks through the platform's
// FingerprintManager (an error is reported when the device has none).
package androidx.core.hardware.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import androidx.core.os.CancellationSignal;

@SuppressWarnings("deprecation")
public class FingerprintManagerCompat {
    private final Context context;

    private FingerprintManagerCompat(Context context) {
        this.context = context;
    }

    public static FingerprintManagerCompat from(Context context) {
        return new FingerprintManagerCompat(context);
    }

    private FingerprintManager manager() {
        return context.getSystemService(FingerprintManager.class);
    }

    public boolean isHardwareDetected() {
        FingerprintManager m = manager();
        return m != null && m.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        FingerprintManager m = manager();
        return m != null && m.hasEnrolledFingerprints();
    }

    public void authenticate(Object crypto, int flags, CancellationSignal cancel, AuthenticationCallback callback, Handler handler) {
        FingerprintManager m = manager();
        if (m == null) {
            callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, "Fingerprint hardware not available");
            return;
        }
        // The crypto argument is ignored and null is always passed on, unlike the library, which
        // wraps it into the platform CryptoObject.
        m.authenticate(null, cancel == null ? null : (android.os.CancellationSignal) cancel.getCancellationSignalObject(), flags,
                new FingerprintManager.AuthenticationCallback() {
                    @Override public void onAuthenticationError(int code, CharSequence msg) { callback.onAuthenticationError(code, msg); }
                    @Override public void onAuthenticationHelp(int code, CharSequence msg) { callback.onAuthenticationHelp(code, msg); }
                    @Override public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult r) { callback.onAuthenticationSucceeded(new AuthenticationResult()); }
                    @Override public void onAuthenticationFailed() { callback.onAuthenticationFailed(); }
                }, handler);
    }

    /**
     * This result holds no crypto object, unlike the library's result, which returns the one that
     * authentication used.
     */
    public static final class AuthenticationResult {
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errMsgId, CharSequence errString) {}
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {}
        public void onAuthenticationSucceeded(AuthenticationResult result) {}
        public void onAuthenticationFailed() {}
    }
}
