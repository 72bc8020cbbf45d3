/*
 * Checks that XinGeReceiver turns a push intent's title, content and custom_content extras into a
 * JSON PushMessage extra on a PUSH_MESSAGE broadcast limited to the app's own package, and posts a
 * MessageEvent of type 4098 on the default EventBus. The manifest is also checked: it must route a
 * Xiaomi MESSAGE_ARRIVED intent to XiaoMiReceiver. Each test instance registers itself on the bus
 * before a test and unregisters after it, so events collects the types posted during that one
 * test. lastPushBroadcast reads back what Robolectric's shadow application recorded.
 */
package com.quaralia.push.tpnspush.receiver;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.event.MessageEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Receivers: a pass-through message becomes the PUSH_MESSAGE broadcast and event 4098. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XinGeReceiverTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        // EventBus delivers on the posting thread by default, so the list is filled before
        // onReceive returns and the assertions run.
        events.add(event.type);
    }

    @Before
    public void register() {
        // Without registering, the @Subscribe method is never called and every events check fails.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // The default bus is a process-wide singleton, so a registration left behind would keep
        // collecting events from later tests.
        EventBus.getDefault().unregister(this);
    }

    private Intent lastPushBroadcast() {
        // Broadcasts pile up in the order they were sent, so the last one is the one the receiver
        // just sent.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Throws if nothing was broadcast, which fails the test as surely as a wrong action would.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.quaralia.pushplugin.PUSH_MESSAGE", last.getAction());
        // The package check proves the broadcast is limited to this app rather than open to every
        // receiver.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), last.getPackage());
        return last;
    }

    @Test
    public void passThroughMessageIsRebroadcastWithItsCustomContentAsJson() {
        Intent push = new Intent("com.tencent.android.xg.vip.action.PUSH_MESSAGE")
                .putExtra("title", "Hello").putExtra("content", "Body")
                .putExtra("custom_content", "{\"msgGuid\":\"m1\"}");
        // The receiver is called directly, so its work runs synchronously and no intent resolution
        // is involved.
        new XinGeReceiver().onReceive(RuntimeEnvironment.getApplication(), push);

        JsonObject message = JsonParser.parseString(lastPushBroadcast().getStringExtra("PushMessage")).getAsJsonObject();
        assertEquals("Hello", message.get("title").getAsString());
        // The custom_content string {"msgGuid":"m1"} comes back as a nested customContent object,
        // not as escaped text.
        assertEquals("m1", message.getAsJsonObject("customContent").get("msgGuid").getAsString());
        // Exactly one event of type 4098 means one post per message.
        assertEquals(List.of(4098), events);
    }

    @Test
    public void missingCustomContentBecomesJsonNull() {
        new XinGeReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent().putExtra("title", "T").putExtra("content", "C"));
        JsonObject message = JsonParser.parseString(lastPushBroadcast().getStringExtra("PushMessage")).getAsJsonObject();
        // Either an absent key or an explicit JSON null passes, so no particular serializer
        // setting is assumed.
        assertTrue(message.get("customContent") == null || message.get("customContent").isJsonNull());
        assertEquals("C", message.get("content").getAsString());
    }

    @Test
    public void plainTextCustomContentIsRebroadcastAsText() {
        new XinGeReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent().putExtra("title", "T").putExtra("content", "C").putExtra("custom_content", "see you at 5"));
        JsonObject message = JsonParser.parseString(lastPushBroadcast().getStringExtra("PushMessage")).getAsJsonObject();
        // Text that is not JSON is kept as a plain JSON string instead of failing the parse.
        assertEquals("see you at 5", message.get("customContent").getAsString());
        assertEquals(List.of(4098), events);
    }

    @Test
    public void xiaomiArrivalReachesTheXiaomiReceiverThroughTheManifest() {
        Intent arrival = new Intent("com.xiaomi.mipush.MESSAGE_ARRIVED").setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("message_type", "arrived").putExtra("content", "{\"msgGuid\":\"m2\"}");
        // This only resolves manifest receivers for the intent; nothing is dispatched, so the
        // extras are never read.
        List<android.content.BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(arrival);
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof XiaoMiReceiver);
    }
}
