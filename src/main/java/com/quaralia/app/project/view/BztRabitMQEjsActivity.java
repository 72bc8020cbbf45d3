/*
 * Opens an EJS page and subscribes it to a broker queue, then hands each message to the page's
 * JavaScript. onCreate reads the exchange, queue and routing key into static fields and queues a
 * reconnect on a single background thread. Messages come back through deliver, which moves them to
 * the UI thread. onDestroy queues a disconnect on the same thread.
 */
package com.quaralia.app.project.view;

import android.os.Bundle;
import android.text.TextUtils;

import com.quaralia.ejs.view.EJSWebLoader;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.base.module.project.util.mq.MqttConfig;
import app.base.module.project.util.mq.MqttManager;
import app.common.ConfigStore;

/**
 * An EJS page fed by the message broker: the intent names the exchange, queue and routing key
 * ("exchangename", "queuename", "routingkey"); they are kept here so that the page's reconnect
 * (ZTBEJSApi.mqttReconnect) subscribes the same way. Each message goes to the page's
 * onReceiveMsg. Leaving the page disconnects.
 */
public class BztRabitMQEjsActivity extends EJSWebLoader {

    /**
     * Static, so a page opened later overwrites these values for everyone who reads them.
     */
    public static String exchangeName = "";
    public static String queueName = "";
    public static String routingKey = "";

    /**
     * Being single-threaded and shared, it runs each disconnect, init and subscribe in the order
     * submitted; leaving and reopening the page therefore disconnects before the new init.
     */
    private static final ExecutorService MQ_EXECUTOR = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exchangeName = valueOf("exchangename");
        queueName = valueOf("queuename");
        routingKey = valueOf("routingkey");
        // "1" marks that a broker page is open; onDestroy sets it back to "".
        ConfigStore.INSTANCE.putString("is_in_mq", "1");
        MQ_EXECUTOR.execute(() -> {
            MqttManager.getInstance().disconnect();
            MqttManager.init(MqttManager.brokerHost(), MqttManager.brokerPort(), MqttConfig.USERNAME, MqttConfig.PASSWORD);
            MqttManager.setExchange(exchangeName, MqttConfig.EXCHANGE_TYPE);
            MqttManager.getInstance().subscribe(queueName, routingKey, this::deliver);
        });
    }

    /**
     * Turns a missing or empty extra into "" so the static fields never hold null.
     */
    private String valueOf(String key) {
        String value = getIntent().getStringExtra(key);
        return TextUtils.isEmpty(value) ? "" : value;
    }

    private void deliver(String data) {
        // The broker callback runs off the UI thread, and the WebView may only be touched on the
        // UI thread.
        runOnUiThread(() -> {
            // A message that arrives before the fragment's view exists, or after it is gone, is
            // dropped.
            if (ejsFragment != null && ejsFragment.getView() != null) {
                android.webkit.WebView webView = findWebView(ejsFragment.getView());
                if (webView != null) {
                    // JSONObject.quote makes the message a JavaScript string literal, quotes and
                    // escapes included; for example, a message a"b arrives as the literal "a\"b".
                    webView.evaluateJavascript("onReceiveMsg(" + JSONObject.quote(data) + ")", null);
                }
            }
        });
    }

    /**
     * A depth-first search that returns the first WebView in child order, or null when there is
     * none.
     */
    private static android.webkit.WebView findWebView(android.view.View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.webkit.WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        ConfigStore.INSTANCE.putString("is_in_mq", "");
        // Only queued here, so the disconnect runs on the broker thread after any connect work
        // still pending.
        MQ_EXECUTOR.execute(() -> MqttManager.getInstance().disconnect());
        super.onDestroy();
    }
}
