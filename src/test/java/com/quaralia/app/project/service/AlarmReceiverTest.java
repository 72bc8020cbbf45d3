/*
 * Checks that one alarm broadcast given to AlarmReceiver posts exactly one MessageEvent of type
 * 1114117 on the default EventBus. The test registers itself as the subscriber around a direct
 * onReceive call.
 */
package com.quaralia.app.project.service;

import android.app.Application;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.event.MessageEvent;

import static org.junit.Assert.assertEquals;

/** An alarm broadcast becomes EventBus event 1114117. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmReceiverTest {
    /**
     * Filled by onEvent while the test is registered. The assertions read it only after
     * unregistering, so only posts made during onReceive are counted.
     */
    private final List<Integer> types = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        types.add(event.type);
    }

    @Test
    public void alarmIsPostedAsEvent1114117() {
        // Unregistering in finally keeps the default bus from holding this instance if onReceive
        // throws.
        EventBus.getDefault().register(this);
        try {
            new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("alarm"));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // A missing post and a second post both fail here.
        assertEquals(1, types.size());
        assertEquals(1114117, (int) types.get(0));
    }
}
