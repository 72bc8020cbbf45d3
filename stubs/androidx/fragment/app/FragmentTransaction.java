// Stand-in for AndroidX fragment: a set of fragment operations that the manager runs together.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final List<Runnable> ops = new ArrayList<>();
    private boolean committed;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        ops.add(() -> manager.add(fragment, 0, tag));
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return add(containerViewId, fragment, null);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        // The add is only queued, with no checks. AndroidX throws at this call when the fragment's
        // class is not public and static, when a fragment is given a new tag or container, or when
        // the container id is View.NO_ID.
        ops.add(() -> manager.add(fragment, containerViewId, tag));
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return replace(containerViewId, fragment, null);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        ops.add(() -> manager.replace(fragment, containerViewId, tag));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(() -> manager.remove(fragment));
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        ops.add(() -> manager.setHidden(fragment, false));
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        ops.add(() -> manager.setHidden(fragment, true));
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        ops.add(() -> manager.attach(fragment));
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        ops.add(() -> manager.detach(fragment));
        return this;
    }

    public FragmentTransaction setMaxLifecycle(Fragment fragment, androidx.lifecycle.Lifecycle.State state) {
        ops.add(() -> manager.setMaxState(fragment, Fragment.levelOf(state)));
        return this;
    }

    /** Animations are not played here; the transaction runs the same without them. */
    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        return this;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        return this;
    }

    private void markCommitted() {
        if (committed) throw new IllegalStateException("commit already called");
        committed = true;
    }

    public int commit() {
        markCommitted();
        manager.enqueue(this, false);
        return -1;
    }

    public int commitAllowingStateLoss() {
        markCommitted();
        manager.enqueue(this, true);
        return -1;
    }

    public void commitNow() {
        markCommitted();
        if (manager.stateSaved) throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        manager.runNow(this);
    }

    public void commitNowAllowingStateLoss() {
        markCommitted();
        manager.runNow(this);
    }

    void run() {
        for (Runnable op : ops) op.run();
    }
}
