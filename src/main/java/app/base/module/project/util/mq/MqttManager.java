package app.base.module.project.util.mq;

import android.text.TextUtils;

import com.quaralia.platform.service.providers.ICommonInfoProvider;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.util.UUID;

import app.common.AppContext;
import app.common.ConfigStore;
import lib.frame.mqtt.MqttClient;
import lib.frame.mqtt.MqttClientImpl;
import lib.frame.mqtt.MqttDelivery;
import lib.frame.mqtt.MqttEventListener;
import lib.frame.mqtt.MqttOptions;
import service.locator.ServiceLocator;

/**
 * The app's MQTT broker and its connections: the options of the message service (one topic for the
 * signed-in user's common messages), and page subscriptions that hand each message text to a
 * listener. The broker address is a setting ("mqtt-host", "mqtt-port" in ConfigStore, else the
 * mqtt_host and mqtt_port strings), so it points at this machine unless configured otherwise.
 */
public class MqttManager {

    /** Receives the text of each message of a subscription. */
    public interface MessageListener {
        void onMessage(String data);
    }

    private static volatile MqttManager instance;
    private static String host;
    private static int port;
    private static String userName;
    private static String password;
    private static String exchange;

    private MqttClient client;
    private MessageListener listener;

    public static MqttManager getInstance() {
        if (instance == null) {
            synchronized (MqttManager.class) {
                if (instance == null) {
                    instance = new MqttManager();
                }
            }
        }
        return instance;
    }

    public static String brokerHost() {
        String value = ConfigStore.INSTANCE.getString("mqtt-host");
        return TextUtils.isEmpty(value) ? AppContext.getApplication().getString(com.quaralia.app.R.string.mqtt_host) : value;
    }

    public static int brokerPort() {
        String value = ConfigStore.INSTANCE.getString("mqtt-port");
        if (TextUtils.isEmpty(value)) {
            value = AppContext.getApplication().getString(com.quaralia.app.R.string.mqtt_port);
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 1883;
        }
    }

    /** The broker and account that page subscriptions use. */
    public static void init(String brokerHost, int brokerPort, String user, String pass) {
        host = brokerHost;
        port = brokerPort;
        userName = user;
        password = pass;
    }

    /** Subscriptions are made under this exchange: its name prefixes the routing key as the topic. */
    public static void setExchange(String name, String type) {
        exchange = name;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /** The message service's options, or null while nobody is signed in. */
    public MqttOptions getOptions() {
        ICommonInfoProvider info = ServiceLocator.findService(ICommonInfoProvider.class);
        if (info == null || !info.isLogin()) {
            return null;
        }
        String userGuid = info.getUserInfo().optString("userguid");
        if (TextUtils.isEmpty(userGuid)) {
            return null;
        }
        String serverUri = "tcp://" + brokerHost() + ":" + brokerPort();
        String clientId = "android-" + userGuid + "-" + UUID.randomUUID().toString().substring(0, 8);
        return new MqttOptions(serverUri, clientId, ConfigStore.INSTANCE.getString("mqtt-username"),
                ConfigStore.INSTANCE.getString("mqtt-password"), new String[]{"topic-common-message-" + userGuid}, 1);
    }

    /** Connects and subscribes; each message's text goes to the listener. The queue names the client. */
    public synchronized void subscribe(String queue, String routingKey, MessageListener listener) {
        this.listener = listener;
        disconnect();
        String topic = TextUtils.isEmpty(exchange) ? routingKey : exchange + "/" + routingKey;
        String serverUri = "tcp://" + (TextUtils.isEmpty(host) ? brokerHost() : host) + ":" + (port > 0 ? port : brokerPort());
        MqttOptions options = new MqttOptions(serverUri, queue + "-" + UUID.randomUUID().toString().substring(0, 8),
                userName, password, new String[]{topic}, 1);
        try {
            client = new MqttClientImpl(options, new Forwarder());
            client.start();
        } catch (MqttException e) {
            e.printStackTrace();
            client = null;
        }
    }

    public synchronized void disconnect() {
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                client.stop();
            } else {
                client.close();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
        client = null;
    }

    private class Forwarder implements MqttEventListener {
        @Override
        public void messageArrived(String topic, MqttMessage message) {
            MessageListener l = listener;
            if (l != null) {
                l.onMessage(message.toString());
            }
        }

        @Override
        public void connectionLost(Throwable exception) {
        }

        @Override
        public void onMessageReceived(MqttDelivery delivery) {
        }

        @Override
        public void onMessageDelivered(MqttDelivery delivery) {
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onReconnecting() {
        }

        @Override
        public void onConnectionFailed(Throwable exception) {
        }

        @Override
        public void onConnectionStarted() {
        }

        @Override
        public void onConnectionClosed() {
        }

        @Override
        public void onDisconnected() {
        }
    }
}
