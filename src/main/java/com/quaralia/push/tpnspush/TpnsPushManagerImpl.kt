/*
 * Implements IPushManagerProvider on the Tencent push SDK and configures the Xiaomi, Meizu and
 * OPPO vendor channels from string resources. init must run first because it stores the context;
 * until then, register and setDebugMode do nothing. setEnabled(false) starts unregistering and
 * clears the enabled flag until the SDK replies. Any register call made in the meantime is retried
 * through the handler every five seconds. Alias binding goes straight to the Xiaomi or Meizu SDK,
 * depending on the device vendor.
 */
package com.quaralia.push.tpnspush

import com.quaralia.app.R
import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import app.push.channel.PushVendor
import com.quaralia.push.bean.PushResultBean
import com.quaralia.push.service.provider.IPushManagerProvider
import com.meizu.cloud.pushsdk.PushManager
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager
import com.xiaomi.mipush.sdk.MiPushClient

open class TpnsPushManagerImpl : IPushManagerProvider {

    /**
     * False only between setEnabled(false) and the SDK's unregister reply, whether it succeeds or
     * fails; register defers while it is false.
     */
    private var enabled = true
    private var context: Context? = null

    override fun register(result: (PushResultBean) -> Unit) {
        context?.let {
            if (!enabled) {
                // 反注册尚未完成，稍后重试
                val message = Message()
                message.obj = result
                // The callback rides in msg.obj, and the handler passes it back to register after
                // 5000 ms. This repeats until enabled is true again.
                handler.sendMessageDelayed(message, 5000.toLong())
                return
            }
            // Drops every pending retry, so an earlier queued callback cannot trigger a second
            // registration later.
            handler.removeCallbacksAndMessages(null)
            registerManager(result, it)
        }
    }

    /**
     * Sets the vendor-channel switches and credentials before calling registerPush; the outcome
     * reaches result through RegisterCallback.
     */
    private fun registerManager(result: (PushResultBean) -> Unit, context: Context) {
        // 打开第三方推送开关
        XGPushConfig.enableOtherPush(context, true)
        // 开启自启动
        XGPushConfig.enableAutoStart(context, true)
        // 配置小米通道
        XGPushConfig.setMiPushAppId(context, context.getString(R.string.epoint_push_xiaomi_appid))
        XGPushConfig.setMiPushAppKey(context, context.getString(R.string.epoint_push_xiaomi_appkey))
        // 配置魅族通道
        XGPushConfig.setMzPushAppId(context, context.getString(R.string.epoint_push_meizu_appid))
        XGPushConfig.setMzPushAppKey(context, context.getString(R.string.epoint_push_meizu_appkey))

        // 配置OPPO通道
        XGPushConfig.setOppoPushAppId(context, context.getString(R.string.epoint_push_oppo_appkey))
        XGPushConfig.setOppoPushAppKey(context, context.getString(R.string.epoint_push_oppo_appsecret))

        XGPushManager.registerPush(context.applicationContext, RegisterCallback(result, context))
    }

    /**
     * Oppo通道 配置channelid
     * 多个渠道ID和名称以;分隔
     */
    private fun createNotificationChannels() {
        context?.let {
            val oppoChannelIDs = it.getString(R.string.epoint_push_oppo_channel_id)
            if (oppoChannelIDs.isNullOrBlank()) {
                return@let
            }
            // Ids and names pair by position. With ids "a;b;c" and names "News;Chat", the pairs
            // are a/News and b/Chat, and c gets the default name. Blank ids are skipped.
            val channelIDs = oppoChannelIDs.split(";")
            val oppoChannelNames = it.getString(R.string.epoint_push_oppo_channel_name).split(";")
            channelIDs.forEachIndexed { index, id ->
                if (id.isBlank()) {
                    return@forEachIndexed
                }
                val name = if (index < oppoChannelNames.size) oppoChannelNames[index] else "默认分类"
                XGPushManager.createNotificationChannel(it.applicationContext, id, name, true, true, true, null)
            }
        }
    }

    /**
     * 绑定推送的别名
     * @param token 推送token。
     * @param alias 推送绑定的别名
     */
    override fun subscribeAlias(token: String, alias: String) {
            // Only Xiaomi and Meizu bind an alias; other vendors do nothing. Xiaomi uses alias
            // alone, while Meizu also needs the token plus its app id and key.
            when {
                PushVendor.isXiaomi() -> {
                    // 小米 别名推送
                    MiPushClient.setAlias(context, alias, null)
                }
                PushVendor.isMeizu() -> {
                    PushManager.subScribeAlias(
                        context,
                        context?.getString(R.string.epoint_push_meizu_appid),
                        context?.getString(R.string.epoint_push_meizu_appkey), token, alias
                    )
                }
            }
    }

    /**
     * 关闭推送功能
     * @param isOpen  false-关闭
     */
    override fun setEnabled(isOpen: Boolean?) {
        // Only an explicit false acts; true or null leaves everything unchanged.
        if (isOpen == false) {
            enabled = false
            XGPushManager.unregisterPush(context, object : XGIOperateCallback {
                override fun onSuccess(data: Any?, flag: Int) {
                    enabled = true
                }
                override fun onFail(data: Any?, errCode: Int, msg: String) {
                    enabled = true
                }
            })
        }
    }

    override fun init(context: Context) {
        this.context = context
        // Pull-up of other apps is switched off only when the resource is exactly "0"; any other
        // value leaves it untouched.
        if (TextUtils.equals("0", context.getString(R.string.xg_enable_pullupotherapp))) {
            XGPushConfig.enablePullUpOtherApp(context, false)
        }
        // OPPO channels are created here, after the context has been stored, because channel
        // creation reads it.
        if(PushVendor.isOppo()) {
            createNotificationChannels()
        }
    }

    override fun setDebugMode(debug: Boolean) {
        context?.let {
            //打开调试日志
            XGPushConfig.enableDebug(it, debug)
            XGPushConfig.setHuaweiDebug(debug)
        }
    }

    /**
     * Each delayed message re-enters register with the callback stored in msg.obj.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            register(msg.obj as (PushResultBean) -> Unit)
        }
    }
}
