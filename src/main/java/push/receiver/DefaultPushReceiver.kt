/*
 * Default push receiver that keeps the stored token and the alias subscription in line with the
 * detected push vendor. onTokenUpdated chooses one action: clear the alias, bind it, or just save
 * the token. registerToken and clearToken both fetch the alias asynchronously, save it, then
 * subscribe it through the push provider.
 */
package push.receiver

import android.content.Context
import app.push.channel.PushTokenHelper
import app.push.channel.PushVendor
import com.quaralia.push.service.provider.IPushManagerProvider
import com.google.gson.JsonObject
import app.core.callback.ResponseCallback
import service.locator.ServiceLocator

open class DefaultPushReceiver : PushReceiver {

    /**
     * The provider lookup waits until getProvider is first called, and the result is reused after
     * that.
     */
    private val providerLazy: Lazy<IPushManagerProvider?> = lazy { ServiceLocator.findService(IPushManagerProvider::class.java) }

    override fun onNotification(context: Context, notificationType: String, content: String) {

    }

    override fun onTokenReceived(context: Context, token: String) {
        // Only these four vendor checks lead to saving the token. For any other vendor the call
        // does nothing.
        if (PushVendor.isHuawei() || PushVendor.isHonor() || PushVendor.isVivo() || PushVendor.isVendorD()) {
            PushTokenHelper.saveToken(context, token)
        }
    }

    override fun onTokenUpdated(context: Context, token: String) {
        // The branches are checked in order, so needsClear takes priority over needsBind and over
        // the vendor checks.
        when {
            PushVendor.needsClear() -> clearToken(context)
            PushVendor.needsBind() -> registerToken(context, token)
            PushVendor.isHuawei() || PushVendor.isHonor() || PushVendor.isVivo() || PushVendor.isVendorD() -> PushTokenHelper.saveToken(context, token)
            else -> {
            }
        }
    }

    fun getProvider(): IPushManagerProvider? = providerLazy.value

    fun registerToken(context: Context, token: String) {
        PushTokenHelper.fetchToken(context, object : ResponseCallback<String?> {
            override fun onResponse(alias: String?) {
                // The alias is saved even when it is null, but only a non-null alias is
                // subscribed. Fetch failures are ignored.
                PushTokenHelper.saveToken(context, alias)
                alias?.let {
                    getProvider()?.subscribeAlias(token, it)
                }
            }

            override fun onFailure(errorCode: Int, errorMessage: String?, response: JsonObject?) {
            }
        })
    }

    fun clearToken(context: Context) {
        PushTokenHelper.fetchToken(context, object : ResponseCallback<String?> {
            override fun onResponse(alias: String?) {
                PushTokenHelper.saveToken(context, alias)
                alias?.let {
                    // Same flow as registerToken, but the alias is subscribed with an empty token.
                    getProvider()?.subscribeAlias("", it)
                }
            }

            override fun onFailure(errorCode: Int, errorMessage: String?, response: JsonObject?) {
            }
        })
    }
}
