// Stand-in for Tencent TPNS (XG push): receives push broadcasts (action com.tencent.android.xg.vip.action.PUSH_MESSAGE) and hands the
// message in them (extras title, content, custom_content) to onTextMessage.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        // Every broadcast goes to onTextMessage whatever its action, so no other callback is ever
        // called here; TPNS picks the callback from the broadcast's action, including
        // registration, click and shown results.
        XGPushTextMessage message = new XGPushTextMessage();
        message.title = intent.getStringExtra("title");
        message.content = intent.getStringExtra("content");
        message.customContent = intent.getStringExtra("custom_content");
        onTextMessage(context, message);
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onSetAttributeResult(Context context, int errorCode, String attributeName);

    public abstract void onQueryTagsResult(Context context, int errorCode, String data, String operateName);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attributeName);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);
}
