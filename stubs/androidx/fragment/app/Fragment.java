// Stand-in for AndroidX fragment: a piece of an activity with its own lifecycle and view, moved
// by its FragmentManager through attach, create, view, start, resume and back down.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

public class Fragment implements LifecycleOwner, ViewModelStoreOwner {
    static final int INITIALIZING = 0, CREATED = 1, VIEW_CREATED = 2, STARTED = 3, RESUMED = 4;

    int state = INITIALIZING;
    int maxState = RESUMED;
    FragmentActivity host;
    FragmentManager fragmentManager;
    FragmentManager childFragmentManager;
    Fragment parentFragment;
    int containerId;
    String tag;
    boolean added, removing, hidden, detached;
    ViewGroup container;
    View view;
    private Bundle arguments;
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private LifecycleRegistry viewLifecycle;
    private final LifecycleOwner viewLifecycleOwner = () -> {
        if (viewLifecycle == null) throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null");
        return viewLifecycle;
    };
    private ViewModelStore viewModelStore;

    public Fragment() {
    }

    static int levelOf(Lifecycle.State s) {
        switch (s) {
            case CREATED: return CREATED;
            case STARTED: return STARTED;
            case RESUMED: return RESUMED;
            default: return INITIALIZING;
        }
    }

    // ---- state, asked by the code -------------------------------------------------------------

    public void setArguments(Bundle args) {
        // Arguments can be replaced at any time here; AndroidX throws IllegalStateException once
        // the fragment's manager has saved its state.
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public Context getContext() {
        return host;
    }

    public final Context requireContext() {
        if (host == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return host;
    }

    public final FragmentActivity getActivity() {
        return host;
    }

    public final FragmentActivity requireActivity() {
        if (host == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return host;
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public final LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(requireContext());
    }

    public View getView() {
        return view;
    }

    public final FragmentManager getChildFragmentManager() {
        if (childFragmentManager == null) {
            childFragmentManager = new FragmentManager(host, this);
            childFragmentManager.dispatchState(state);
        }
        return childFragmentManager;
    }

    public final FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public final Fragment getParentFragment() {
        return parentFragment;
    }

    public final String getTag() {
        return tag;
    }

    public final int getId() {
        return containerId;
    }

    public final boolean isAdded() {
        return host != null && added;
    }

    public final boolean isDetached() {
        return detached;
    }

    public final boolean isHidden() {
        return hidden;
    }

    public final boolean isVisible() {
        return isAdded() && !hidden && view != null && view.getWindowToken() != null && view.getVisibility() == View.VISIBLE;
    }

    /** Activities are not recreated for configuration changes here, so every fragment is kept. */
    public void setRetainInstance(boolean retain) {
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * This never throws; the IllegalStateException comes only when getLifecycle is called on the
     * returned owner while there is no view, whereas AndroidX throws from getViewLifecycleOwner
     * itself.
     */
    public LifecycleOwner getViewLifecycleOwner() {
        return viewLifecycleOwner;
    }

    @Override
    public ViewModelStore getViewModelStore() {
        // A store is made even for a fragment that was never attached; AndroidX throws
        // IllegalStateException when the fragment has no FragmentManager.
        if (viewModelStore == null) viewModelStore = new ViewModelStore();
        return viewModelStore;
    }

    public void startActivity(Intent intent) {
        requireActivity().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        requireActivity().startActivityFromFragment(this, intent, requestCode);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        FragmentActivity a = requireActivity();
        a.requestPermissions(permissions, a.requestFor(this, requestCode));
    }

    public boolean shouldShowRequestPermissionRationale(String permission) {
        return host != null && host.shouldShowRequestPermissionRationale(permission);
    }

    // ---- callbacks that subclasses override ---------------------------------------------------

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    // ---- moves, made by the FragmentManager ---------------------------------------------------

    void performAttach(FragmentActivity activity, FragmentManager manager) {
        host = activity;
        fragmentManager = manager;
        parentFragment = manager.parent;
        detached = false;
        removing = false;
        if (lifecycleRegistry.getCurrentState() == Lifecycle.State.DESTROYED) lifecycleRegistry = new LifecycleRegistry(this);
        onAttach(activity);
        if (childFragmentManager != null) childFragmentManager.host = activity;
    }

    void performCreate() {
        // Saved state is never restored here: onCreate, onCreateView, onViewCreated and
        // onActivityCreated are all passed null, unlike AndroidX, which hands them the saved
        // Bundle after recreation.
        onCreate(null);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        if (childFragmentManager != null) childFragmentManager.dispatchState(CREATED);
    }

    void performCreateView(ViewGroup container) {
        this.container = container;
        viewLifecycle = new LifecycleRegistry(viewLifecycleOwner);
        view = onCreateView(getLayoutInflater(), container, null);
        if (view == null) {
            viewLifecycle = null;
        } else {
            viewLifecycle.setCurrentState(Lifecycle.State.INITIALIZED);
            if (hidden) view.setVisibility(View.GONE);
            // The view gets no ViewTreeLifecycleOwner or ViewTreeViewModelStoreOwner here, while
            // AndroidX sets them to the view lifecycle owner and the fragment before
            // onViewCreated.
            if (container != null) container.addView(view);
            onViewCreated(view, null);
            fragmentManager.onViewCreated(this);
            viewLifecycle.setCurrentState(Lifecycle.State.CREATED);
        }
        onActivityCreated(null);
        if (childFragmentManager != null) childFragmentManager.dispatchState(VIEW_CREATED);
    }

    void performStart() {
        onStart();
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        if (viewLifecycle != null) viewLifecycle.setCurrentState(Lifecycle.State.STARTED);
        if (childFragmentManager != null) childFragmentManager.dispatchState(STARTED);
    }

    void performResume() {
        onResume();
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
        if (viewLifecycle != null) viewLifecycle.setCurrentState(Lifecycle.State.RESUMED);
        if (childFragmentManager != null) childFragmentManager.dispatchState(RESUMED);
    }

    void performPause() {
        if (childFragmentManager != null) childFragmentManager.dispatchState(STARTED);
        if (viewLifecycle != null) viewLifecycle.setCurrentState(Lifecycle.State.STARTED);
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        onPause();
    }

    void performStop() {
        if (childFragmentManager != null) childFragmentManager.dispatchState(VIEW_CREATED);
        if (viewLifecycle != null) viewLifecycle.setCurrentState(Lifecycle.State.CREATED);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        onStop();
    }

    void performDestroyView() {
        if (childFragmentManager != null) childFragmentManager.dispatchState(CREATED);
        if (viewLifecycle != null) viewLifecycle.setCurrentState(Lifecycle.State.DESTROYED);
        onDestroyView();
        if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        view = null;
        viewLifecycle = null;
        container = null;
    }

    void performDestroy() {
        if (childFragmentManager != null) childFragmentManager.dispatchState(INITIALIZING);
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        onDestroy();
        if (viewModelStore != null && !(host != null && host.isChangingConfigurations())) viewModelStore.clear();
        onDetach();
        host = null;
    }
}
