package app.home.contract;

/**
 * onUpdate takes a boxed Boolean, so a null isRefresh must be tolerated or avoided.
 */
public interface LifecycleView {
    void onDestroy();

    void onStart();

    void onUpdate(Boolean isRefresh, int position);

}
