/*
 * Handles Tencent push SDK broadcasts. Pass-through text messages are repackaged as JSON and
 * rebroadcast inside the app's own package. Both those messages and shown notifications post a
 * MessageEvent with code 4098 on the default EventBus. The registration, tag, attribute and
 * account result callbacks do nothing.
 */
package com.quaralia.push.tpnspush.receiver

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import app.event.MessageEvent
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage
import org.greenrobot.eventbus.EventBus

open class XinGeReceiver : XGPushBaseReceiver() {
    override fun onTextMessage(context: Context, message: XGPushTextMessage) {
        //透传消息的处理方式
        val intent = Intent("com.quaralia.pushplugin.PUSH_MESSAGE")
        intent.setPackage(context.packageName)
        // The extra is a single JSON string. For example, title "T", content "C" and customContent
        // {"k":1} give {"title":"T","content":"C","customContent":{"k":1}}.
        val root = JsonObject()
        root.addProperty("title", message.title)
        root.addProperty("content", message.content)
        // customContent is parsed as JSON when it is valid JSON, else stored as a string. A missing value is
        // stored as JSON null.
        root.add("customContent", message.customContent?.let {
            try { JsonParser().parse(it) } catch (e: JsonParseException) { JsonPrimitive(it) }
        })
        // Listeners read the extra under the key "PushMessage" and must parse it themselves.
        intent.putExtra("PushMessage", root.toString())
        context.sendBroadcast(intent)
        // Posted after the broadcast is sent; subscribers receive only the code, not the message.
        EventBus.getDefault().post(MessageEvent(4098))

    }

    override fun onNotificationClickedResult(context: Context, xgPushClickedResult: XGPushClickedResult) {
        //通知在通知栏被点击时被触发
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    }

    override fun onNotificationShowedResult(context: Context, xgPushShowedResult: XGPushShowedResult) {
        // Shown notifications post the same 4098 event as pass-through messages but send no
        // broadcast.
        EventBus.getDefault().post(MessageEvent(4098))
    }

    override fun onRegisterResult(context: Context, errorCode: Int, message: XGPushRegisterResult) {
        //token注册结果
    }

    override fun onUnregisterResult(context: Context, errorCode: Int) {
        //token反注册结果
    }

    override fun onSetTagResult(context: Context, errorCode: Int, tagName: String) {
        //设置标签结果
    }

    override fun onDeleteTagResult(context: Context, errorCode: Int, tagName: String) {
        //删除标签结果
    }

    override fun onSetAttributeResult(context: Context, errorCode: Int, attributeName: String) {
        //设置属性结果
    }

    override fun onQueryTagsResult(context: Context, errorCode: Int, data: String, operateName: String) {
        //查询标签结果
    }

    override fun onDeleteAttributeResult(context: Context, errorCode: Int, attributeName: String) {
        //删除属性结果
    }

    override fun onSetAccountResult(context: Context, errorCode: Int, account: String) {
        //设置账号结果
    }

    override fun onDeleteAccountResult(context: Context, errorCode: Int, account: String) {
        //删除账号结果
    }
}
