package app.mkey.sof.core.service.provider.locator;

import android.app.Application;
import android.content.Context;

import app.mkey.sof.core.service.provider.ServiceProvider;

/**
 * Hands out the one ServiceProvider of the key SDK. The provider needs the application context;
 * getFactory(context) sets it, and before that the running application is taken.
 */
public class ServiceLocator {
    private static ServiceProvider provider;

    public static synchronized ServiceProvider getProvider() {
        if (provider == null) {
            provider = new ServiceProvider(currentApplication());
        }
        return provider;
    }

    public static synchronized ServiceProvider getFactory(Context context) {
        ServiceProvider p = getProvider();
        if (context != null) {
            p.setContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return p;
    }

    private static Context currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
