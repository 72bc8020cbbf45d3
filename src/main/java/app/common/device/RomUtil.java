package app.common.device;

import android.os.Build;

/**
 * Which vendor system the phone runs, from the manufacturer and brand that Android reports.
 */
public final class RomUtil {

    private RomUtil() {
    }

    /** Huawei's EMUI (Huawei and Honor phones). */
    public static boolean isEmui() {
        return matches("huawei") || matches("honor");
    }

    /** Xiaomi's MIUI (Xiaomi, Redmi and POCO phones). */
    public static boolean isMiui() {
        return matches("xiaomi") || matches("redmi") || matches("poco");
    }

    private static boolean matches(String vendor) {
        return vendor.equalsIgnoreCase(Build.MANUFACTURER) || vendor.equalsIgnoreCase(Build.BRAND);
    }
}
