package lib.frame.mqtt;

/**
 * Where and as whom an MQTT client connects, and which topics it subscribes to.
 */
public class MqttOptions {
    public final String serverUri;
    public final String clientId;
    public final String userName;
    public final String password;
    public final String[] topics;
    public final int qos;

    public MqttOptions(String serverUri, String clientId, String userName, String password, String[] topics, int qos) {
        this.serverUri = serverUri;
        this.clientId = clientId;
        this.userName = userName;
        this.password = password;
        this.topics = topics;
        this.qos = qos;
    }
}
