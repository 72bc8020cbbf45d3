// Stand-in for AndroidX activity: an Activity that is a LifecycleOwner and a ViewModelStoreOwner.
// Its lifecycle follows the activity the way AndroidX's does: up after each step, down before it.
package androidx.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Lacks AndroidX's saved-state registry, back-press dispatcher and activity-result registry.
 */
public class ComponentActivity extends Activity implements LifecycleOwner, ViewModelStoreOwner {
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private ViewModelStore viewModelStore;

    public ComponentActivity() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityPostCreated(Activity a, Bundle b) { onLifecycleStep(Lifecycle.State.CREATED); }
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityPostStarted(Activity a) { onLifecycleStep(Lifecycle.State.STARTED); }
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPostResumed(Activity a) { onLifecycleStep(Lifecycle.State.RESUMED); }
            @Override public void onActivityPrePaused(Activity a) { onLifecycleStep(Lifecycle.State.STARTED); }
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityPreStopped(Activity a) { onLifecycleStep(Lifecycle.State.CREATED); }
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityPreDestroyed(Activity a) { onLifecycleStep(Lifecycle.State.DESTROYED); }
            @Override public void onActivityDestroyed(Activity a) {
                if (viewModelStore != null && !isChangingConfigurations()) viewModelStore.clear();
            }
        });
    }

    /** Moves the lifecycle; FragmentActivity moves its fragments along. */
    protected void onLifecycleStep(Lifecycle.State state) {
        lifecycleRegistry.setCurrentState(state);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ProcessLifecycleOwner.attach(getApplication());
        super.onCreate(savedInstanceState);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * A fresh store per instance: AndroidX hands the store on through
     * onRetainNonConfigurationInstance, so its view models survive a configuration change, while
     * these do not.
     */
    @Override
    public ViewModelStore getViewModelStore() {
        if (viewModelStore == null) viewModelStore = new ViewModelStore();
        return viewModelStore;
    }
}
