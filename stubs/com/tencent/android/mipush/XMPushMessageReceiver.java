// Stand-in for TPNS's Xiaomi channel receiver: turns Xiaomi push broadcasts into the MiPush callbacks.
package com.tencent.android.mipush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class XMPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the content and message_type extras are read here, and onReceiveRegisterResult and
        // onCommandResult are never reached from a broadcast, unlike the real Xiaomi channel
        // receiver.
        if (intent == null) return;
        MiPushMessage message = new MiPushMessage();
        message.setContent(intent.getStringExtra("content"));
        String type = intent.getStringExtra("message_type");
        if ("clicked".equals(type)) onNotificationMessageClicked(context, message);
        else if ("arrived".equals(type)) onNotificationMessageArrived(context, message);
        else onReceivePassThroughMessage(context, message);
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
