// Stand-in for the Baidu map SDK's SDKInitializer: records the privacy consent and that the SDK was set up.
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {
    private static boolean agreePrivacy;
    private static boolean initialized;

    private SDKInitializer() {
    }

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    public static void initialize(Context context) {
        if (!agreePrivacy) throw new IllegalStateException("Please agree to the privacy policy first (SDKInitializer.setAgreePrivacy)");
        initialized = true;
    }
}
