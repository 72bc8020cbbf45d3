/*
 * Runs a real mosquitto broker on a free local port for the class and checks that
 * MessageMqttService turns a message on the signed-in user's topic into event 4099 and one
 * notification. The test signs in, points ConfigStore at the broker, registers an EventBus
 * subscriber, and starts the service by calling onStartCommand directly. It waits for the
 * service's client to connect, then publishes from a separate Paho client. It waits for the event,
 * then polls for the notification. The subscriber is unregistered and the service destroyed in
 * finally.
 */
package com.quaralia.message.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

import com.quaralia.app.AppHost;
import com.quaralia.platform.service.providers.ICommonInfoProvider;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.common.ConfigStore;
import app.event.MessageEvent;
import service.locator.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MQTT message service: started sticky for the signed-in user, it connects to the
 * broker that the settings name ("mqtt-host"/"mqtt-port", here Debian's mosquitto on a localhost
 * port), subscribes to the user's common-message topic, and turns a message there into event 4099
 * and a local notification.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageMqttServiceTest {

    private static Process broker;
    private static int port;

    /**
     * A subscriber that keeps the first 4099 event. The latch of one releases the waiting test,
     * and other event types are ignored.
     */
    public static class Events {
        final CountDownLatch posted = new CountDownLatch(1);
        MessageEvent event;

        @Subscribe
        public void on(MessageEvent e) {
            if (e.type != 4099) return;
            event = e;
            posted.countDown();
        }
    }

    @BeforeClass
    public static void startBroker() throws Exception {
        // Binding port 0 gets a free port number, and the socket is closed so that mosquitto can
        // bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The broker is started with its stderr merged into stdout.
        broker = new ProcessBuilder("/usr/sbin/mosquitto", "-p", String.valueOf(port)).redirectErrorStream(true).start();
        // Polls up to 10 s, every 50 ms, until a TCP connect succeeds. If the deadline passes the
        // method just returns, and the connection assertion in the test is where that shows.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(50);
            }
        }
    }

    @AfterClass
    public static void stopBroker() {
        broker.destroy();
    }

    @After
    public void closePages() {
        AppHost.closePages();
    }

    @Test
    public void aMessageOnTheUsersTopicBecomesEvent4099AndANotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.signIn("13800000000", "Demo@123");
        ConfigStore.INSTANCE.putString("mqtt-host", "127.0.0.1");
        ConfigStore.INSTANCE.putString("mqtt-port", String.valueOf(port));
        // The topic ends with the signed-in user's userguid, so signIn must run before this line.
        String topic = "topic-common-message-" + ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo().optString("userguid");
        Events events = new Events();
        EventBus.getDefault().register(events);

        ServiceController<MessageMqttService> controller = Robolectric.buildService(MessageMqttService.class).create();
        MessageMqttService service = controller.get();
        try {
            // onStartCommand is called directly with a null intent and startId 1; the service must
            // ask to be restarted sticky.
            assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
            long end = System.currentTimeMillis() + 10000;
            while (!service.mqttClient.isConnected() && System.currentTimeMillis() < end) Thread.sleep(20);
            assertTrue(service.mqttClient.isConnected());

            MqttClient sender = new MqttClient("tcp://127.0.0.1:" + port, "sender", new MemoryPersistence());
            sender.connect();
            MqttMessage message = new MqttMessage("{\"title\":\"会议通知\",\"typename\":\"系统通知\"}".getBytes(StandardCharsets.UTF_8));
            // QoS 1 with the retained flag lets the broker hand the message to the service's
            // subscription even if that subscription is made after the publish.
            message.setQos(1);
            message.setRetained(true);
            sender.publish(topic, message);
            sender.disconnect();
            sender.close();

            assertTrue(events.posted.await(10, TimeUnit.SECONDS));
            // The event data is a map whose topic entry must name the user's topic.
            assertEquals(topic, ((Map<?, ?>) events.event.data).get("topic"));
            // the notification follows the event on the client's thread
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            end = System.currentTimeMillis() + 5000;
            while (shadowOf(notifications).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20);
            // Exactly one notification must be shown, with the message's title as its text.
            List<Notification> shown = shadowOf(notifications).getAllNotifications();
            assertEquals(1, shown.size());
            assertEquals("会议通知", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        } finally {
            EventBus.getDefault().unregister(events);
            controller.destroy();
        }
    }
}
