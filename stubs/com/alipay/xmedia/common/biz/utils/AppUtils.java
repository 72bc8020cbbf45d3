// Stand-in for mPaaS xmedia (com.alipay.xmedia): the application context, the process kind and the registry of media services.
package com.alipay.xmedia.common.biz.utils;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alipay.xmedia.serviceapi.task.APMTaskManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppUtils {
    private static Context applicationContext;
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private AppUtils() {
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** The app id byte used in trace ids: the hash of the package name. */
    public static int getAppid() {
        return applicationContext == null ? 0 : applicationContext.getPackageName().hashCode();
    }

    /** True in a mini-program process, whose name carries ":tiny" or ":lite". */
    public static boolean isInTinyProcess() {
        String name = Application.getProcessName();
        return name != null && (name.contains(":tiny") || name.contains(":lite"));
    }

    public static void addDefaultIgnoreCheckDefaultServiceSet() {
        services.putIfAbsent(APMTaskManager.class, APMTaskManager.DEFAULT);
    }

    public static <T> void registerMediaService(Class<T> cls, T service) {
        services.put(cls, service);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getMediaService(Class<T> cls) {
        return (T) services.get(cls);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> cls) {
        if (cls == APMTaskManager.class) services.putIfAbsent(APMTaskManager.class, APMTaskManager.DEFAULT);
        return (T) services.get(cls);
    }

    public static void logger(String tag, String message, Throwable ex, int level) {
        Log.println(level, tag, ex == null ? String.valueOf(message) : message + "\n" + Log.getStackTraceString(ex));
    }
}
