/*
 * Wraps a Paho MqttAsyncClient. start connects asynchronously with automatic reconnect and a clean
 * session. Each time a connection completes, the callback set in the constructor subscribes to the
 * option topics and then tells the listener. Incoming messages, delivered messages, losses and
 * failures all go to the one MqttEventListener. stop waits for the disconnect and then closes, and
 * a closed Paho client cannot be used again.
 */
package lib.frame.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The MQTT client on Eclipse Paho: connects with automatic reconnect, subscribes to the option's
 * topics on every (re)connect, and reports everything to the listener.
 */
public class MqttClientImpl implements MqttClient {

    private final MqttOptions options;
    private final MqttEventListener listener;
    private final MqttAsyncClient client;

    public MqttClientImpl(MqttOptions options, MqttEventListener listener) throws MqttException {
        this.options = options;
        this.listener = listener;
        // MemoryPersistence keeps in-flight message state only in memory, so that state is gone
        // when the process ends.
        this.client = new MqttAsyncClient(options.serverUri, options.clientId, new MemoryPersistence());
        client.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                // With a clean session the server drops subscriptions on each new connection, so
                // they are renewed on the first connect and on every reconnect.
                subscribe();
                listener.onConnected();
            }

            @Override
            public void connectionLost(Throwable cause) {
                listener.connectionLost(cause);
                // Automatic reconnect is on, so each loss is reported both as lost and as
                // reconnecting.
                listener.onReconnecting();
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                listener.messageArrived(topic, message);
                // Each message reaches the listener twice, first raw and then wrapped, in this
                // order.
                listener.onMessageReceived(new MqttDelivery(topic, message));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                try {
                    String[] topics = token.getTopics();
                    // Only the first topic of the token is kept; if reading the message throws,
                    // the listener still hears of the delivery, with a null topic and message.
                    listener.onMessageDelivered(new MqttDelivery(topics != null && topics.length > 0 ? topics[0] : null, token.getMessage()));
                } catch (MqttException e) {
                    listener.onMessageDelivered(new MqttDelivery(null, null));
                }
            }
        });
    }

    private void subscribe() {
        if (options.topics == null || options.topics.length == 0) {
            return;
        }
        int[] qos = new int[options.topics.length];
        // Every topic is subscribed with the same qos from the options.
        java.util.Arrays.fill(qos, options.qos);
        try {
            client.subscribe(options.topics, qos);
        } catch (MqttException e) {
            // A failed subscribe is reported as a connection failure, even though the connection
            // itself succeeded.
            listener.onConnectionFailed(e);
        }
    }

    @Override
    public boolean isConnected() {
        return client.isConnected();
    }

    @Override
    public void start() throws MqttException {
        MqttConnectOptions connectOptions = new MqttConnectOptions();
        connectOptions.setAutomaticReconnect(true);
        connectOptions.setCleanSession(true);
        // A null or empty user name or password is left unset, so none is sent.
        if (options.userName != null && !options.userName.isEmpty()) {
            connectOptions.setUserName(options.userName);
        }
        if (options.password != null && !options.password.isEmpty()) {
            connectOptions.setPassword(options.password.toCharArray());
        }
        listener.onConnectionStarted();
        // Success is handled by connectComplete in the callback, so onSuccess does nothing and
        // only failure is reported here.
        client.connect(connectOptions, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                listener.onConnectionFailed(exception);
            }
        });
    }

    @Override
    public void stop() throws MqttException {
        // Blocks until the disconnect finishes, then reports it and closes the client.
        client.disconnect().waitForCompletion();
        listener.onDisconnected();
        close();
    }

    @Override
    public void close() throws MqttException {
        client.close();
        listener.onConnectionClosed();
    }

    @Override
    public String getClientId() {
        return client.getClientId();
    }
}
