/*
 * Runs an Android service that keeps one MQTT client connected and turns messages on
 * common-message topics into an EventBus event and, when enabled, a local notification. Each start
 * command connects only when there is no client or the client is not connected. It then builds a
 * fresh client from the options held by the MQTT manager, after dropping the old one. The client
 * field is shared between start, destroy and the arrival callback, which reads the client id to
 * check that a topic belongs to the logged-in user.
 */
package com.quaralia.message.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import app.common.ConfigStore;
import lib.frame.core.common.notify.LocalNotification;
import app.event.MessageEvent;
import lib.frame.core.util.CertUtil;
import app.base.module.project.util.mq.MqttManager;
import lib.frame.mqtt.MqttClient;
import lib.frame.mqtt.MqttClientImpl;
import lib.frame.mqtt.MqttDelivery;
import lib.frame.mqtt.MqttEventListener;
import lib.frame.mqtt.MqttOptions;
import service.locator.ServiceLocator;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;

public class MessageMqttService extends Service implements MqttEventListener {

    /**
     * Replaced on each reconnect and set to null by disconnectClient; isCurrentUserTopic reads it
     * on every arrival.
     */
    public MqttClient mqttClient;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Skips reconnecting while a connected client exists, so repeated startService calls do
        // not open a second connection.
        if (mqttClient == null || !mqttClient.isConnected()) {
            try {
                MqttOptions options = MqttManager.getInstance().getOptions();
                // With no options from the manager, no client is created and the service keeps
                // running with whatever client it had.
                if (options != null) {
                    // Discards the stale, disconnected client before the field is overwritten.
                    disconnectClient();
                    mqttClient = new MqttClientImpl(options, this);
                    if (!mqttClient.isConnected()) {
                        mqttClient.start();
                    }
                }
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // connect check again.
        return START_STICKY;
    }

    /**
     * Stops a connected client or closes a disconnected one, then drops the reference; if either
     * call throws, the error is printed and the field keeps the old client.
     */
    private void disconnectClient() {
        if (mqttClient != null) {
            try {
                if (mqttClient.isConnected()) {
                    mqttClient.stop();
                } else {
                    mqttClient.close();
                }
                mqttClient = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, MessageMqttService.class);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        // Clears the manager's listener before the stop request is sent.
        MqttManager.getInstance().setListener(null);
        Intent intent = new Intent(context, MessageMqttService.class);
        context.stopService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnecting runs on a new thread, so the stop or close call does not hold up
        // onDestroy.
        new Thread(() -> disconnectClient()).start();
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

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // Only topics with this prefix whose client id also matches the current user are handled;
        // all others are dropped without any output.
        if (topic.startsWith("topic-common-message-") && isCurrentUserTopic()) {
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("topic", topic);
                map.put("message", message.toString());
                // The event carries the topic and the raw payload text in a map.
                MessageEvent messageEvent = new MessageEvent(4099, map);
                EventBus.getDefault().post(messageEvent);
                // The event is already posted at this point. A payload that is not a JSON object,
                // or that lacks title or typename, still reaches subscribers, and the exception it
                // throws here is only printed.
                if (ServiceLocator.getService(ICommonInfoProvider.class).isLocalNotifyEnable()) {
                    LocalNotification localNotification = new LocalNotification(this);
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(message.toString()).getAsJsonObject();
                    String messageTitle = jsonObject.get("title").getAsString();
                    localNotification.setTypeName(
                            jsonObject.get("typename").getAsString()
                    );
                    localNotification.setTitle(messageTitle);
                    // The notification target is read from the config store under a key derived
                    // from the logged-in user's loginid.
                    String targetIntent = ConfigStore.INSTANCE.getString(CertUtil.userKey(
                            ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo().optString("loginid")
                    ));
                    localNotification.show(message.getId(), targetIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // The client id carries the guid of the logged-in user.
    public boolean isCurrentUserTopic() {
        // The user guid is fetched on each call, so after a user switch the check follows the new
        // user without reconnecting.
        String clientId = mqttClient.getClientId();
        return clientId.contains(ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo()
                .optString("userguid"));
    }
}
