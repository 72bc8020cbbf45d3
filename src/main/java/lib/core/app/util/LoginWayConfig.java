package lib.core.app.util;

import app.common.ConfigStore;

/**
 * Which ways of logging in the server's app parameters allow.
 */
public class LoginWayConfig {

    /**
     * Ways other than the password (SMS code, device code, face) are offered unless the app
     * parameter "otherloginway" is "0".
     */
    public static boolean isOtherLoginWayEnabled() {
        return !"0".equals(ConfigStore.INSTANCE.getString("otherloginway"));
    }
}
