/*
 * Chooses which push receiver the app uses from plugin configuration, and does so again on each
 * read of pushChannel.
 */
package app.push.channel

import lib.core.frame.common.helper.ConfigManager
import push.receiver.DefaultPushReceiver
import push.receiver.ForwardingPushReceiver
import push.receiver.PushReceiver

/**
 * 推送通道实例化的工厂类
 * 根据配置，返回不同的实例
 */
object PushChannelFactory {
    private var cachedChannel: PushReceiver? = null

    /**
     * @return 推送通道
     */
    val pushChannel: PushReceiver?
        get() {
            var channel = cachedChannel
            // 未缓存时按配置新建，结果不写回缓存
            if (channel == null) {
                // "ccim" wins when both plugins are enabled; any token setting other than "0",
                // missing included, still selects DefaultPushReceiver.
                if (ConfigManager.getInstance().pluginEnable("ccim") && ConfigManager.getInstance().getPluginConfigValue("ccim_need_push_token") != "0") {
                    channel = DefaultPushReceiver()
                } else if (ConfigManager.getInstance().pluginEnable("rongy")) {
                    channel = ForwardingPushReceiver()
                }

            }
            // Null when neither plugin qualifies, so callers must handle having no channel.
            return channel
        }
}
