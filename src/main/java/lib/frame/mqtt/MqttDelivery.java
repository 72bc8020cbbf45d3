package lib.frame.mqtt;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * One message that went through the client: its topic and content.
 */
public class MqttDelivery {
    public final String topic;
    public final MqttMessage message;

    public MqttDelivery(String topic, MqttMessage message) {
        this.topic = topic;
        this.message = message;
    }
}
