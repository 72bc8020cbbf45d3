package lib.protect.env;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Checks of the device the app runs on: rooted, an emulator, or a hooking framework loaded.
 */
public class DeviceSecurity {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su", "/system/app/Superuser.apk"};

    /**
     * A su binary or a test-keys build. extraPaths may name more places to look for su.
     */
    public static boolean isRooted(Context context, String[] extraPaths) {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String p : SU_PATHS) {
            if (new File(p).exists()) {
                return true;
            }
        }
        if (extraPaths != null) {
            for (String p : extraPaths) {
                if (p != null && new File(p).exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isEmulator() {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || hardware.equals("goldfish") || hardware.equals("ranchu")
                || String.valueOf(Build.PRODUCT).contains("sdk_gphone");
    }

    /** Xposed or Substrate classes can be loaded */
    public static boolean isHooked() {
        for (String name : new String[]{"de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS"}) {
            try {
                Class.forName(name, false, DeviceSecurity.class.getClassLoader());
                return true;
            } catch (Throwable ignored) {
            }
        }
        return false;
    }
}
