// Stand-in for AndroidX lifecycle-process: the lifecycle of the whole app, STARTED while any of its
// activities is started and RESUMED while one is resumed. It follows the app's activities from the
// first activity that is created (ComponentActivity asks for it then).
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner INSTANCE = new ProcessLifecycleOwner();
    private final LifecycleRegistry registry = new LifecycleRegistry(this);
    private Application application;
    private int started;
    private int resumed;

    private ProcessLifecycleOwner() {
        registry.setCurrentState(Lifecycle.State.CREATED);
    }

    public static LifecycleOwner get() {
        return INSTANCE;
    }

    /** Follows the activities of the given app; called once the app is known. */
    public static void attach(Application app) {
        if (app == null || INSTANCE.application != null) return;
        INSTANCE.application = app;
        app.registerActivityLifecycleCallbacks(INSTANCE.new Callbacks());
    }

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }

    private class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity a, Bundle b) {}
        @Override public void onActivityStarted(Activity a) {
            if (++started == 1) registry.setCurrentState(Lifecycle.State.STARTED);
        }
        @Override public void onActivityResumed(Activity a) {
            if (++resumed == 1) registry.setCurrentState(Lifecycle.State.RESUMED);
        }
        @Override public void onActivityPaused(Activity a) {
            if (--resumed == 0) registry.setCurrentState(Lifecycle.State.STARTED);
        }
        @Override public void onActivityStopped(Activity a) {
            if (--started == 0) registry.setCurrentState(Lifecycle.State.CREATED);
        }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        @Override public void onActivityDestroyed(Activity a) {}
    }
}
