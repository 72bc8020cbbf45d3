package app.base.module.project.util.mq;

import app.common.ConfigStore;

/**
 * How the message queue is reached; the app parameters give the account.
 */
public class MqttConfig {
    public static final String USERNAME = ConfigStore.INSTANCE.getString("mq-username");
    public static final String PASSWORD = ConfigStore.INSTANCE.getString("mq-password");
    /** messages go to every queue whose binding pattern matches the routing key */
    public static final String EXCHANGE_TYPE = "topic";
}
