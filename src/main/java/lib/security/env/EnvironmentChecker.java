package lib.security.env;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;

import java.io.File;

/** Device safety checks before the app starts its work: debuggable app, attached debugger, rooted system. */
public class EnvironmentChecker {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};

    /** The app runs debuggable where it is not meant to (expectedPackage, when given, must match). */
    public static boolean hasContextRisk(Context context, String expectedPackage) {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        boolean foreign = expectedPackage != null && !expectedPackage.equals(context.getPackageName());
        return debuggable || foreign;
    }

    public static boolean hasRuntimeRisk() {
        return Debug.isDebuggerConnected();
    }

    public static boolean hasSystemRisk() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
