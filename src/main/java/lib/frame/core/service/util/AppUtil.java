package lib.frame.core.service.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.quaralia.platform.service.providers.ICommonInfoProvider;

import service.locator.ServiceLocator;

/**
 * Facts about the installed app and the platform it runs on.
 */
public class AppUtil {
    private static Context sContext;

    /**
     * Keeps the context of the latest page that changed the user's state, as the one to use when a
     * caller has none.
     */
    public static void updateContext(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static String getPackageName(Context context) {
        Context c = context != null ? context : sContext;
        return c == null ? "" : c.getPackageName();
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The app's version name, "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Binding a phone number is offered unless the platform config turns "phonebinding" off.
     */
    public static boolean isPhoneBindingEnabled() {
        ICommonInfoProvider provider = ServiceLocator.getService(ICommonInfoProvider.class);
        return provider == null || !"0".equals(provider.getPluginConfigValue("phonebinding"));
    }
}
