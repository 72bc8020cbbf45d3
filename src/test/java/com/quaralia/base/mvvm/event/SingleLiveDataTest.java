/*
 * Tests SingleLiveData against a lifecycle that the tests drive by hand. Owner exposes a
 * LifecycleRegistry whose state each test sets directly, so observers become active or inactive
 * without an activity. One test checks that a value set before observing is not delivered, and
 * that a resume does not redeliver the last value. The other checks that removing one owner's
 * observers leaves another owner's observer receiving events.
 */
package com.quaralia.base.mvvm.event;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** start: one-shot page events (SingleLiveData) reach an observer once, and none from before it observed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SingleLiveDataTest {

    /**
     * A minimal LifecycleOwner. Its registry starts in INITIALIZED, so an observer added to it
     * stays inactive until a test moves the state to STARTED or beyond.
     */
    static class Owner implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);
        @Override public Lifecycle getLifecycle() { return registry; }
    }

    @Test
    public void eachEventIsDeliveredOnceAndOldEventsAreNot() {
        SingleLiveData<String> events = new SingleLiveData<>();
        // The value is set before any observer exists. A plain LiveData would hand this latest
        // value to an observer as soon as it becomes active.
        events.setValue("before");
        Owner owner = new Owner();
        owner.registry.setCurrentState(Lifecycle.State.RESUMED);
        List<String> seen = new ArrayList<>();
        events.observe(owner, seen::add);
        events.setValue("toast");
        // Going down to CREATED and back up to RESUMED makes the observer inactive and then active
        // again. A plain LiveData would deliver "toast" a second time at that point; the expected
        // list has it once.
        owner.registry.setCurrentState(Lifecycle.State.CREATED);
        owner.registry.setCurrentState(Lifecycle.State.RESUMED);
        events.setValue("dialog");
        assertEquals(Arrays.asList("toast", "dialog"), seen);
    }

    @Test
    public void anotherOwnersObserversStillGetEventsAfterOneOwnerLeaves() {
        SingleLiveData<String> events = new SingleLiveData<>();
        Owner leaving = new Owner();
        Owner staying = new Owner();
        leaving.registry.setCurrentState(Lifecycle.State.RESUMED);
        staying.registry.setCurrentState(Lifecycle.State.RESUMED);
        List<String> seen = new ArrayList<>();
        // This observer does nothing and exists only to be removed along with its owner.
        events.observe(leaving, value -> { });
        events.observe(staying, seen::add);
        events.removeObservers(leaving);
        events.setValue("toast");
        assertEquals(Arrays.asList("toast"), seen);
    }
}
