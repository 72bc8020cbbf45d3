package lib.mobile.app.util;

import app.common.ConfigStore;

/**
 * Switches about departments from the app parameters.
 */
public class OuUtils {

    /** users may belong to several departments and switch between them ("secondou" is "1") */
    public static boolean isSecondOuEnabled() {
        return "1".equals(ConfigStore.INSTANCE.getString("secondou"));
    }
}
