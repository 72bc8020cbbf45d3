/*
 * Keeps a per-user fingerprint-login switch in ConfigStore under a key built from the login id. It
 * also asks the system FingerprintManager whether the device has a reader and whether any finger
 * is enrolled.
 */
package lib.frame.ui.component.lockfinger.util;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import com.quaralia.platform.service.providers.ICommonInfoProvider;

import app.common.AppContext;
import app.common.ConfigStore;
import service.locator.ServiceLocator;

/**
 * The device's fingerprint reader, and whether the signed-in user logs in with a fingerprint.
 */
public class FingerprintHelper {

    private static String key() {
        ICommonInfoProvider provider = ServiceLocator.getService(ICommonInfoProvider.class);
        // Without a provider the key is just "_finger_login", shared by every session where no
        // provider is found.
        String loginId = provider == null ? "" : provider.getUserInfo().optString("loginid");
        return loginId + "_finger_login";
    }

    @SuppressWarnings("deprecation")
    private static FingerprintManager manager() {
        return (FingerprintManager) AppContext.getApplication().getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static void enable() {
        // enable and disable write "1" and "0" under the same per-user key that
        // isFingerLoginEnabled reads.
        ConfigStore.INSTANCE.putString(key(), "1");
    }

    public static void disable() {
        ConfigStore.INSTANCE.putString(key(), "0");
    }

    /** the user turned fingerprint login on */
    public static boolean isFingerLoginEnabled() {
        // Only a stored "1" counts, so a key that was never written reads as off.
        return "1".equals(ConfigStore.INSTANCE.getString(key()));
    }

    @SuppressWarnings("deprecation")
    public static boolean isHardwareDetected() {
        FingerprintManager m = manager();
        // A device without the fingerprint service gives a null manager, which reads as no
        // hardware.
        return m != null && m.isHardwareDetected();
    }

    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static boolean hasEnrolledFingerprints() {
        FingerprintManager m = manager();
        return m != null && m.hasEnrolledFingerprints();
    }

    /** a reader with at least one finger enrolled */
    public static boolean isAvailable() {
        return isHardwareDetected() && hasEnrolledFingerprints();
    }
}
