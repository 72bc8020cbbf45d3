/*
 * Runs the bjmEjsApi bridge and MqttService against a real MQTT broker process started once for
 * the class on a free localhost port. The bjm helper loads the API through an ApiRegistry bound to
 * a lifecycle owner, and the tests call it as a page would: startMQEJSWebLoader opens
 * BjmMqEjsWebLoader, and startMqttService starts MqttService. Robolectric only records started
 * activities and services, so the tests build each from its recorded intent. Published messages
 * are then expected as javascript: URLs loaded into a page's web view, or as EventBus events
 * counted by Received.
 */
package com.quaralia.app.project.bjm.view;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.quaralia.app.project.bjm.service.MqttService;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.api.registry.ApiRegistry;
import app.bridge.api.JsBridge;
import app.home.HomeTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A page calls bjmEjsApi.startMQEJSWebLoader, then startMqttService with the broker (Debian's mosquitto on a
 * free localhost port); a message published to the user's topic reaches the page's onReceiveMsg;
 * a subscription stopped while it connects receives nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BjmMqttTest {
    private static Process broker;
    private static int port;

    @BeforeClass
    public static void startBroker() throws Exception {
        // Binding port 0 lets the system choose a free port, and the socket is closed so the
        // broker can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        broker = new ProcessBuilder("/usr/sbin/mosquitto", "-p", String.valueOf(port)).redirectErrorStream(true).start();
    }

    @AfterClass
    public static void stopBroker() {
        // broker stays null if startBroker failed before the process started.
        if (broker != null) broker.destroy();
    }

    /**
     * Each call builds a fresh registry for the given owner, so the API is bound to that page's or
     * fragment's lifecycle; the owner must be a LifecycleOwner or the cast fails.
     */
    private static JsBridge<Object> bjm(Object owner) {
        ApiRegistry registry = new ApiRegistry((androidx.lifecycle.LifecycleOwner) owner);
        registry.loadServiceApis(Collections.singleton("bjmEjsApi"));
        JsBridge<Object> api = registry.findApi("bjmEjsApi");
        assertNotNull(api);
        return api;
    }

    @Test
    public void brokerMessageReachesThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeTestSupport.signIn(HomeTestSupport.start());

        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JsonObject open = new JsonObject();
        open.addProperty("url", "about:blank");
        // The reply is ignored here; what matters is the activity the call starts.
        bjm(caller).invoke("bjmEjsApi", "startMQEJSWebLoader", open, r -> null, null);
        Intent opened = shadowOf(caller).getNextStartedActivity();
        // The recorded intent is built into the real loader page.
        BjmMqEjsWebLoader page = Robolectric.buildActivity(BjmMqEjsWebLoader.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<JsonObject> replies = new ArrayList<>();
        JsonObject start = new JsonObject();
        start.addProperty("itemguid", "homeHtml");
        start.addProperty("uri", "tcp://127.0.0.1:" + port);
        start.addProperty("username", "bjm");
        start.addProperty("pwd", "bjm");
        // The start parameters are itemguid homeHtml plus the broker URI and credentials; the
        // callback keeps each reply.
        bjm(page).invoke("bjmEjsApi", "startMqttService", start, r -> { replies.add(r); return null; }, null);
        // The start call answers exactly once.
        assertEquals(1, replies.size());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MqttService.class.getName(), service.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
        ServiceController<MqttService> mqtt = Robolectric.buildService(MqttService.class, service).create().startCommand(0, 1);

        MqttClient publisher = new MqttClient("tcp://127.0.0.1:" + port, "publisher", new MemoryPersistence());
        publisher.connect();
        String shown = null;
        // The service connects and subscribes on its own threads, and messages published before
        // the subscription exists are not retained, so publishing repeats for up to 100 rounds of
        // about 200 ms until the page shows one.
        for (int i = 0; i < 100 && (shown == null || !shown.contains("onReceiveMsg")); i++) {
            publisher.publish("user-001", "{\"content\":\"camera 1 online\"}".getBytes(), 1, false);
            Thread.sleep(100);
            // Each round sleeps in real time for the network threads and advances the main looper
            // so callbacks posted to it run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shown = shadowOf(page.ejsFragment.getWebView()).getLastLoadedUrl();
        }
        publisher.disconnect();
        mqtt.destroy();
        assertNotNull(shown);
        // The page gets onReceiveMsg called with the payload and with the topic name as a quoted
        // string.
        assertTrue(shown, shown.startsWith("javascript:onReceiveMsg(") && shown.contains("camera 1 online") && shown.contains("\"user-001\""));
    }

    /** Counts the broker messages that the subscription posts. */
    public static class Received {
        final java.util.concurrent.atomic.AtomicInteger count = new java.util.concurrent.atomic.AtomicInteger();

        @org.greenrobot.eventbus.Subscribe
        public void on(app.event.MessageEvent event) {
            // Only events of the service's message type are counted.
            if (event.type == MqttService.MESSAGE_EVENT) count.incrementAndGet();
        }
    }

    @Test
    public void aSubscriptionStoppedWhileConnectingReceivesNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, MqttService.class).putExtra("userguid", "user-stopped").putExtra("clientid", "user-stopped")
                .putExtra("uri", "tcp://127.0.0.1:" + port).putExtra("username", "bjm").putExtra("pwd", "bjm");
        // Created, started and destroyed at once, so the service is stopped while its connection
        // may still be in progress.
        Robolectric.buildService(MqttService.class, start).create().startCommand(0, 1).destroy();
        // Gives a background connect time to finish, so a subscription that outlived the stop
        // would be in place before publishing.
        Thread.sleep(500);
        Received received = new Received();
        // Registered after the stop, so any count can only come from a subscription that survived
        // it.
        org.greenrobot.eventbus.EventBus.getDefault().register(received);
        MqttClient publisher = new MqttClient("tcp://127.0.0.1:" + port, "stopped-publisher", new MemoryPersistence());
        publisher.connect();
        try {
            for (int i = 0; i < 20; i++) {
                publisher.publish("user-stopped", "after stop".getBytes(), 1, false);
                Thread.sleep(100);
            }
        } finally {
            publisher.disconnect();
            org.greenrobot.eventbus.EventBus.getDefault().unregister(received);
        }
        // None of the 20 publishes may reach the bus.
        assertEquals(0, received.count.get());
    }

    @Test
    public void theHomeTabShowsItsReconnectBannerWhenTheBrokerGoesAway() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeTestSupport.signIn(HomeTestSupport.start());
        // The home fragment is built through the page router by its route path, then hosted in a
        // plain FragmentActivity.
        app.ejs.page.HomeFragment home = (app.ejs.page.HomeFragment) com.quaralia.pagerouter.core.PageRouter.getsInstance().build("/fragment/home").navigation();
        FragmentActivity tab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        JsonObject start = new JsonObject();
        start.addProperty("itemguid", "homeHtml");
        start.addProperty("uri", "tcp://127.0.0.1:" + port);
        start.addProperty("username", "bjm");
        start.addProperty("pwd", "bjm");
        // The API is bound to home.webFragment, the owner whose web view the messages are expected
        // to reach.
        bjm(home.webFragment).invoke("bjmEjsApi", "startMqttService", start, r -> null, null);
        ServiceController<MqttService> mqtt = Robolectric.buildService(MqttService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        MqttClient publisher = new MqttClient("tcp://127.0.0.1:" + port, "home-publisher", new MemoryPersistence());
        publisher.connect();
        String shown = null;
        for (int i = 0; i < 100 && (shown == null || !shown.startsWith("javascript:onReceiveMsg(")); i++) {
            publisher.publish("user-001", "subscribed".getBytes(), 1, false);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shown = shadowOf(home.webFragment.getEjsWebView()).getLastLoadedUrl();
        }
        assertTrue(String.valueOf(shown), shown.startsWith("javascript:onReceiveMsg("));
        // While the broker is connected, the reconnect banner stays hidden.
        assertEquals(android.view.View.GONE, home.binding.banner.getVisibility());

        try {
            broker.destroy();
            // Killing the broker and waiting for its exit drops the service's connection, which
            // should bring the banner up.
            broker.waitFor();
            for (int i = 0; i < 100 && home.binding.banner.getVisibility() != android.view.View.VISIBLE; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals(android.view.View.VISIBLE, home.binding.banner.getVisibility());
            home.binding.banner.performClick();
            // Clicking the banner calls onRestartMq in the page's web view.
            assertEquals("javascript:onRestartMq()", shadowOf(home.webFragment.getEjsWebView()).getLastLoadedUrl());
        } finally {
            mqtt.destroy();
            // startBroker picks a new free port and starts a new broker, so later tests in the
            // class still find one running.
            startBroker();
        }
    }

    @Test
    public void theMonitorPageOfASectionPlaysTheFirstOfTheUsersCameras() throws Exception {
        HomeTestSupport.signIn(HomeTestSupport.start());
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JsonObject open = new JsonObject();
        open.addProperty("url", "about:blank");
        open.addProperty("biaoduanguid", "bd-001");
        bjm(caller).invoke("bjmEjsApi", "startMQEJSWebLoader", open, r -> null, null);
        BjmMqEjsWebLoader page = Robolectric.buildActivity(BjmMqEjsWebLoader.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // Waits for the page's monitors list to fill; two monitors are expected, and the first
        // one's play URL must be stored under now_show_url in ConfigStore.
        HomeTestSupport.await(() -> !page.monitors.isEmpty());
        assertEquals(2, page.monitors.size());
        assertEquals("东门", page.monitors.get(0).getMonitorName());
        assertEquals(page.monitors.get(0).getPlayUrl(), app.common.ConfigStore.INSTANCE.getString("now_show_url"));
        // the page calls from its own fragment, which the loader hosts: it gets the playing camera's rowguid
        List<JsonObject> replies = new ArrayList<>();
        bjm(page.ejsFragment).invoke("bjmEjsApi", "getCurrentRowguid", new JsonObject(), r -> { replies.add(r); return null; }, null);
        assertEquals(1, replies.size());
        // The reply's code must be 1, with the reply shown on failure, and its result must carry
        // rowguid monitor-001.
        assertEquals(replies.get(0).toString(), 1, replies.get(0).get("code").getAsInt());
        assertEquals("monitor-001", replies.get(0).getAsJsonObject("result").get("rowguid").getAsString());
    }
}
