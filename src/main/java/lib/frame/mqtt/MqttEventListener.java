package lib.frame.mqtt;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * What an MQTT client reports: its connection state and the messages that arrive or are delivered.
 */
public interface MqttEventListener {
    void connectionLost(Throwable exception);

    void onMessageReceived(MqttDelivery delivery);

    void onMessageDelivered(MqttDelivery delivery);

    void onConnected();

    void onReconnecting();

    void onConnectionFailed(Throwable exception);

    void onConnectionStarted();

    void onConnectionClosed();

    void onDisconnected();

    void messageArrived(String topic, MqttMessage message);
}
