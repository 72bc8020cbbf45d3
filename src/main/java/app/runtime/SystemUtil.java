/*
 * Static helpers that find the application Context, check whether this app's task is on top with
 * the screen on, and log through java.util.logging while swallowing any logging failure.
 * getContext stores each result in a shared static field, so once a non-null context is found,
 * later calls return it at once. isAtFrontDeskCached wraps isAtFrontDesk in a one-second cache
 * kept in two static fields. createInstance turns a key into a class name through BeanInfoAccessor
 * and instantiates that class.
 */
package app.runtime;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.runtime.beaninfo.BeanInfoAccessor;
import lib.mobile.framework.service.transport.util.LogUtil;

public final class SystemUtil {

    public static Logger              logger             = Logger.getLogger(SystemUtil.class.getName());

    public static Context context;

    public static final Context getContext() {
        Context tempContext = context;
        if (tempContext != null) {
            return tempContext;
        }
        // First source, used only on API 14 and above, is ActivityThread.currentApplication called
        // by reflection. A null result or an exception is logged, and the next source is tried.
        if (Build.VERSION.SDK_INT >= 14) {
            try {
                tempContext = (Context) Class.forName("android.app.ActivityThread")
                                             .getMethod("currentApplication").invoke(null);
                context = tempContext;
                if (tempContext != null) {
                    return tempContext;
                }
                logMessage(Level.WARNING, "context from ActivityThread is null");
            } catch (final Throwable ex) {
                logException(Level.WARNING, "context from ActivityThread exception", ex);
            }
        }

        // Second source is AppGlobals.getInitialApplication. Here an exception is logged as text
        // only, without its stack trace.
        if (Build.VERSION.SDK_INT >= 14) {
            try {
                tempContext = (Context) Class.forName("android.app.AppGlobals")
                                             .getMethod("getInitialApplication").invoke(null);
                context = tempContext;
                if (tempContext != null) {
                    return tempContext;
                }
                logMessage(Level.WARNING, "context from AppGlobals is null");
            } catch (final Throwable ex) {
                logMessage(Level.WARNING,
                    "[getContext] getInitialApplication failed, context is null. Exception: "
                                          + ex.toString());
            }
        }

        // The launcher application's getInstance is tried on every API level. If it also fails,
        // tempContext is still null, so the method returns null.
        try {
            tempContext = (Context) Class.forName("com.alipay.mobile.quinox.LauncherApplication")
                                         .getMethod("getInstance").invoke(null);
            context = tempContext;
            if (tempContext == null) {
                logMessage(Level.WARNING, "context from LauncherApplication is null");
            }
        } catch (final Throwable ex) {
            logException(Level.WARNING, "context from LauncherApplication exception", ex);
        }

        return tempContext;
    }



    /**
     * Returns true only when the top activity of the most recent task belongs to this package
     * (compared ignoring case) and the screen is on. For example, this package on top with the
     * screen off gives false. Every outcome except an exception is stored in frontDeskCache.
     */
    public static boolean isAtFrontDesk(Context ctx) {
        try {
            // check activity in the foreground
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
            // An empty task list or a null ActivityManager throws here; the catch turns that into
            // false and leaves the cache untouched.
            ComponentName componentInfo = taskInfos.get(0).topActivity;

            if (componentInfo == null) {
                frontDeskCache = Boolean.FALSE; // 缓存
                return false;
            }

            boolean isScreenOn = isScreenOn(ctx);
            if (componentInfo != null && ctx.getPackageName().equalsIgnoreCase(componentInfo.getPackageName())
                    && isScreenOn) {
                LogUtil.debug("InnerMiscUtil", "isAtFrontDesk"
                    + " return true."
                    + " topActivity ShortClassName=[" + componentInfo.getShortClassName() + "]"
                    + " isScreenOn= " + isScreenOn);
                frontDeskCache = Boolean.TRUE;// 缓存
                return true;
            }

            LogUtil.debug("InnerMiscUtil", "isAtFrontDesk"
                + " return false."
                + " topActivity ShortClassName=[" + componentInfo.getShortClassName() + "]"
                + " isScreenOn= " + isScreenOn
                + " top PackageName= " + componentInfo.getPackageName());
            frontDeskCache = Boolean.FALSE;// 缓存
        } catch (Throwable t) {
            // ignore
        }
        return false;
    }
    
    public static boolean isScreenOn(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Any failure, such as a missing PowerManager, is reported as screen off.
            return pm.isScreenOn();
        } catch (Throwable t) {
            // ignore
        }
        return false;
    }

    /**
     * Last computed foreground result; it stays null until isAtFrontDesk stores a value.
     */
    public static Boolean frontDeskCache = null;
    /**
     * elapsedRealtime deadline in milliseconds for the cached result. It starts at zero, so the
     * first call always recomputes.
     */
    public static long    frontDeskCacheUntil = 0;

    /**
     * Checks the cache once without the lock and again under the class lock, so only one thread
     * recomputes at a time. For example, a check finishing at 5000 ms sets the deadline to 6000
     * ms: calls at 5999 ms reuse the cached result, and a call at 6000 ms recomputes.
     */
    public static boolean isAtFrontDeskCached() {
        try {
            long now = SystemClock.elapsedRealtime();
            if (frontDeskCacheUntil > now) {
                Boolean tmp = frontDeskCache;
                if (tmp != null) {
                    return tmp.booleanValue();
                }
            }
            synchronized (SystemUtil.class) {
                if (frontDeskCacheUntil > now) {
                    Boolean tmp = frontDeskCache;
                    if (tmp != null) {
                        return tmp.booleanValue();
                    }
                }
                try {
                    return isAtFrontDesk(getContext());
                } finally {
                    // The finally moves the deadline forward even when isAtFrontDesk stored
                    // nothing. Until the deadline passes, any earlier cached value keeps being
                    // served.
                    frontDeskCacheUntil = SystemClock.elapsedRealtime() + 1 * 1000;// 有效期为1s
                }
            }
        } catch (Throwable t) {
            // ignore
            return false;
        }
    }
    
    public static final boolean isEmpty(final String input) {
        return input == null || input.length() == 0;
    }



    // ////////// for logging ////////////////

    public static boolean isLoggable(final Level level) {
        // Any failure inside the logger is reported as not loggable.
        try {
            return logger.isLoggable(level);
        } catch (final Throwable ex) {
            return false;
        }
    }

    public static void logMessage(final Level level, final String message) {
        try {
            // Logging failures are dropped, so the fallback paths in getContext cannot fail
            // because of logging.
            logger.log(level, message);
        } catch (final Throwable e) {
            // ignore
        }
    }

    public static void logException(final Level level, final String message, final Throwable throwable) {
        try {
            logger.log(level, message, throwable);
        } catch (final Throwable e) {
            // ignore
        }
    }

    /**
     * Returns null when the key maps to null or an empty name, as it does with
     * EmptyBeanInfoManager. Otherwise it loads the named class through clazz's class loader and
     * calls its no-argument constructor.
     */
    @SuppressWarnings("unchecked")
    public static final <T> T createInstance(final String key, final Class<T> clazz) {
        final String className = BeanInfoAccessor.lookup(key);
        if (isEmpty(className)) {
            return null;
        }

        try {
            return (T) clazz.getClassLoader().loadClass(className).newInstance();
        } catch (final Throwable t) {
            // Checked exceptions such as ClassNotFoundException pass to the caller unwrapped.
            // Writing throw before the call tells the compiler that this path ends here.
            throw SystemUtil.<RuntimeException>rethrowUnchecked(t);
        }
    }

    // Rethrows the original throwable unchanged, without wrapping checked exceptions
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws E {
        throw (E) thrown;
    }
}
