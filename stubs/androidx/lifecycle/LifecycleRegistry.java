// Stand-in for AndroidX lifecycle-runtime: a Lifecycle whose state its owner moves; observers are
// brought through each event in order, including those added late.
package androidx.lifecycle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LifecycleRegistry extends Lifecycle {
    private final LifecycleOwner owner;
    private final Map<LifecycleObserver, State> observers = new LinkedHashMap<>();
    private State state = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (observers.containsKey(observer)) return;
        State initial = state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED;
        observers.put(observer, initial);
        sync(observer);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    public void setCurrentState(State state) {
        if (this.state == state) return;
        this.state = state;
        // Observers are moved in the order they were added, on the way down as well as up.
        // AndroidX moves them down in reverse order of adding, so there the newest observer hears
        // ON_PAUSE or ON_STOP first.
        for (LifecycleObserver o : new ArrayList<>(observers.keySet())) sync(o);
    }

    public void handleLifecycleEvent(Event event) {
        setCurrentState(event.getTargetState());
    }

    private void sync(LifecycleObserver o) {
        State s;
        while ((s = observers.get(o)) != null && s != state && s != State.DESTROYED) {
            if (s == State.INITIALIZED && state == State.DESTROYED) {
                observers.put(o, State.DESTROYED);
                return;
            }
            boolean up = s.compareTo(state) < 0;
            Event event = up ? Event.upTo(State.values()[s.ordinal() + 1]) : Event.downFrom(s);
            observers.put(o, up ? State.values()[s.ordinal() + 1] : event.getTargetState());
            dispatch(o, event);
        }
    }

    private void dispatch(LifecycleObserver o, Event event) {
        if (o instanceof LifecycleEventObserver) {
            ((LifecycleEventObserver) o).onStateChanged(owner, event);
            return;
        }
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                OnLifecycleEvent a = m.getAnnotation(OnLifecycleEvent.class);
                if (a == null || (a.value() != event && a.value() != Event.ON_ANY)) continue;
                try {
                    m.setAccessible(true);
                    int n = m.getParameterCount();
                    // Parameters are matched by count alone. AndroidX rejects, at addObserver, a
                    // two-parameter method that is not bound to ON_ANY.
                    if (n == 0) m.invoke(o);
                    else if (n == 1) m.invoke(o, owner);
                    else m.invoke(o, owner, event);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Failed to call observer method", e.getCause() != null ? e.getCause() : e);
                }
            }
        }
    }
}
