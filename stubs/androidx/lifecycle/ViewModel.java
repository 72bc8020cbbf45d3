// Stand-in for AndroidX lifecycle-viewmodel: state kept for a screen, cleared with its store.
package androidx.lifecycle;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class ViewModel {
    /** Things tied to this ViewModel (its viewModelScope), closed when it is cleared. */
    final Map<String, Object> bag = new HashMap<>();
    private volatile boolean cleared;

    protected void onCleared() {
    }

    final void clear() {
        cleared = true;
        synchronized (bag) {
            for (Object o : bag.values()) {
                if (o instanceof Closeable) {
                    try {
                        ((Closeable) o).close();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        onCleared();
    }

    boolean isCleared() {
        return cleared;
    }
}
