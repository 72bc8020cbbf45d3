// Stand-in for the Weex SDK (com.taobao.weex): its environment switches; the app counts as debuggable when its manifest says so.
package com.taobao.weex;

import android.app.Application;
import android.content.pm.ApplicationInfo;

public final class WXEnvironment {
    public static String sRemoteDebugProxyUrl = "";
    public static boolean sDebugServerConnectable;
    static Application sApplication;

    private WXEnvironment() {
    }

    public static boolean isApkDebugable() {
        return sApplication != null && (sApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
