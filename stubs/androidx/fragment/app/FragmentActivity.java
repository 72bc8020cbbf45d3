// Stand-in for AndroidX fragment: an activity that hosts fragments through its FragmentManager,
// moving them with its own lifecycle and routing their activity results and permission answers.
package androidx.fragment.app;

import android.content.Intent;
import android.util.SparseArray;
import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;

public class FragmentActivity extends ComponentActivity {
    private final FragmentManager fragments = new FragmentManager(this, null);
    private final SparseArray<Fragment> requests = new SparseArray<>();
    private int nextRequest = 1;

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    protected void onLifecycleStep(Lifecycle.State state) {
        boolean stopping = state == Lifecycle.State.CREATED && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        if (state == Lifecycle.State.STARTED) fragments.stateSaved = false;
        super.onLifecycleStep(state);
        // a stopped activity keeps its fragments' views; they are destroyed with it
        fragments.dispatchState(stopping ? Fragment.VIEW_CREATED : Fragment.levelOf(state));
    }

    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the flag is set: no fragment state is written into outState, whereas AndroidX saves
        // its fragments there so they can be restored.
        fragments.stateSaved = true;
    }

    int requestFor(Fragment fragment, int requestCode) {
        if ((requestCode & 0xffff0000) != 0) throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        int index = nextRequest++;
        requests.put(index, fragment);
        return (index << 16) + (requestCode & 0xffff);
    }

    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (requestCode == -1) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestFor(fragment, requestCode));
        }
    }

    private Fragment takeRequest(int requestCode) {
        int index = requestCode >>> 16;
        if (index == 0) return null;
        Fragment f = requests.get(index);
        requests.remove(index);
        return f;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment f = takeRequest(requestCode);
        if (f != null) {
            f.onActivityResult(requestCode & 0xffff, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Fragment f = takeRequest(requestCode);
        if (f != null) {
            f.onRequestPermissionsResult(requestCode & 0xffff, permissions, grantResults);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
