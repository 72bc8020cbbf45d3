package lib.frame.mqtt;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * A long-lived MQTT connection: start connects and subscribes, stop disconnects, close releases it.
 */
public interface MqttClient {
    boolean isConnected();

    void start() throws MqttException;

    void stop() throws MqttException;

    void close() throws MqttException;

    String getClientId();
}
