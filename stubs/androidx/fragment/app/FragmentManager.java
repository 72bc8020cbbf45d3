// Stand-in for AndroidX fragment: keeps the fragments of an activity (or of a parent fragment),
// runs their transactions on the main looper and moves them to the state of their host.
package androidx.fragment.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentManager {
    FragmentActivity host;
    final Fragment parent;
    int state = Fragment.INITIALIZING;
    boolean stateSaved;
    private final List<Fragment> added = new ArrayList<>();
    private final List<FragmentTransaction> pending = new ArrayList<>();
    private final List<FragmentLifecycleCallbacks> callbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean executing;

    FragmentManager(FragmentActivity host, Fragment parent) {
        this.host = host;
        this.parent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) return null;
        for (int i = added.size() - 1; i >= 0; i--) {
            if (tag.equals(added.get(i).tag)) return added.get(i);
        }
        return null;
    }

    public Fragment findFragmentById(int id) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (added.get(i).containerId == id) return added.get(i);
        }
        return null;
    }

    public List<Fragment> getFragments() {
        return Collections.unmodifiableList(new ArrayList<>(added));
    }

    /**
     * Only onSaveInstanceState sets this flag and a move to STARTED clears it; AndroidX also
     * reports true while the host is stopped.
     */
    public boolean isStateSaved() {
        return stateSaved;
    }

    public boolean executePendingTransactions() {
        // A call made while transactions are already running returns false here; AndroidX throws
        // IllegalStateException for such a re-entrant call.
        if (executing) return false;
        boolean did = false;
        executing = true;
        try {
            while (!pending.isEmpty()) {
                pending.remove(0).run();
                did = true;
            }
        } finally {
            executing = false;
        }
        return did;
    }

    /**
     * The recursive flag is ignored: only fragments of this manager are reported, never those of
     * child managers, which AndroidX includes when it is true.
     */
    public void registerFragmentLifecycleCallbacks(FragmentLifecycleCallbacks cb, boolean recursive) {
        callbacks.add(cb);
    }

    public void unregisterFragmentLifecycleCallbacks(FragmentLifecycleCallbacks cb) {
        callbacks.remove(cb);
    }

    public abstract static class FragmentLifecycleCallbacks {
        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {}
    }

    // ---- running transactions ----------------------------------------------------------------

    void enqueue(FragmentTransaction t, boolean allowStateLoss) {
        if (stateSaved && !allowStateLoss) throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        pending.add(t);
        handler.post(this::executePendingTransactions);
    }

    void runNow(FragmentTransaction t) {
        executePendingTransactions();
        t.run();
    }

    void add(Fragment f, int containerId, String tag) {
        if (added.contains(f)) throw new IllegalStateException("Fragment already added: " + f);
        if (containerId != 0) f.containerId = containerId;
        if (tag != null) f.tag = tag;
        f.added = true;
        f.hidden = false;
        added.add(f);
        moveToState(f, state);
    }

    void remove(Fragment f) {
        if (!added.remove(f)) return;
        f.removing = true;
        moveToState(f, Fragment.INITIALIZING);
        f.added = false;
    }

    void replace(Fragment f, int containerId, String tag) {
        for (Fragment old : new ArrayList<>(added)) {
            if (old.containerId == containerId && old != f) remove(old);
        }
        if (!added.contains(f)) add(f, containerId, tag);
    }

    void setHidden(Fragment f, boolean hidden) {
        if (f.hidden == hidden) return;
        f.hidden = hidden;
        if (f.view != null) f.view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        f.onHiddenChanged(hidden);
    }

    void setMaxState(Fragment f, int max) {
        f.maxState = max;
        if (f.added) moveToState(f, state);
    }

    void detach(Fragment f) {
        if (f.detached) return;
        f.detached = true;
        if (f.state > Fragment.CREATED) moveToState(f, Fragment.CREATED);
    }

    void attach(Fragment f) {
        if (!f.detached) return;
        f.detached = false;
        moveToState(f, state);
    }

    /** Moves every fragment to the host's new state. */
    void dispatchState(int newState) {
        state = newState;
        executePendingTransactions();
        for (Fragment f : new ArrayList<>(added)) moveToState(f, newState);
    }

    void onViewCreated(Fragment f) {
        for (FragmentLifecycleCallbacks cb : new ArrayList<>(callbacks)) cb.onFragmentViewCreated(this, f, f.view, null);
    }

    private void moveToState(Fragment f, int target) {
        if (f.detached && target > Fragment.CREATED) target = Fragment.CREATED;
        if (f.added) target = Math.min(target, f.maxState);
        while (f.state < target) {
            switch (f.state) {
                case Fragment.INITIALIZING:
                    f.performAttach(host, this);
                    f.performCreate();
                    break;
                case Fragment.CREATED:
                    f.performCreateView(containerFor(f));
                    break;
                case Fragment.VIEW_CREATED:
                    f.performStart();
                    break;
                default:
                    f.performResume();
                    break;
            }
            f.state++;
        }
        while (f.state > target) {
            switch (f.state) {
                case Fragment.RESUMED:
                    f.performPause();
                    break;
                case Fragment.STARTED:
                    f.performStop();
                    break;
                case Fragment.VIEW_CREATED:
                    f.performDestroyView();
                    break;
                default:
                    f.performDestroy();
                    break;
            }
            f.state--;
        }
    }

    private ViewGroup containerFor(Fragment f) {
        if (f.containerId == 0) return null;
        View root = parent != null ? parent.getView() : null;
        View v = parent != null ? (root == null ? null : root.findViewById(f.containerId)) : host.findViewById(f.containerId);
        if (!(v instanceof ViewGroup)) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.containerId) + " for fragment " + f);
        }
        return (ViewGroup) v;
    }
}
