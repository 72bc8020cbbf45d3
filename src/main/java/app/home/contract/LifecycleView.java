package app.home.contract;

/**
 * onUpdate takes a boxed Boolean, so a null isEnabled must be tolerated or avoided.
 */
public interface LifecycleView {
    void onDestroy();

    void onStart();

    void onUpdate(Boolean isEnabled, int position);

}
