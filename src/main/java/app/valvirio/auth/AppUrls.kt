/*
 * Supplies base URLs for the business, help center, message, OAuth, platform and tips services.
 * Each one ends with a slash when non-empty, so callers can append paths directly. Five of them
 * are read lazily from ConfigStore and cached in this singleton. The platform URL comes from the
 * ServiceLocator-provided ICommonInfoProvider and is not cached.
 */
package app.valvirio.auth

import android.text.TextUtils
import app.common.ConfigStore
import com.quaralia.platform.service.providers.ICommonInfoProvider
import service.locator.ServiceLocator

object AppUrls {
    /**
     * This field is public, so a non-empty value set here is used instead of the config entry, and
     * it still gets the trailing slash.
     */
    var restUrl: String = ""
    val commonInfoProvider: ICommonInfoProvider =
        ServiceLocator.getService(ICommonInfoProvider::class.java)

    fun getBusinessRestUrl(): String {
        // An empty cache triggers a config read, so an empty config value is read again on every
        // call. For example, a stored value of host/api is returned as host/api/.
        if (restUrl == "") {
            restUrl = ConfigStore.getString("business-rest-url")
        }
        if (!TextUtils.isEmpty(restUrl) && !restUrl.endsWith("/")) {
            restUrl += "/"
        }
        return restUrl
    }

    private var helpCenterUrl: String = ""

    fun getHelpCenterUrl(): String {
        if (helpCenterUrl == "") {
            helpCenterUrl = ConfigStore.getString("helpcenter_baseurl")
        }
        if (!TextUtils.isEmpty(helpCenterUrl) && !helpCenterUrl.endsWith("/")) {
            helpCenterUrl += "/"
        }
        return helpCenterUrl
    }

    private var messageUrl: String = ""

    fun getMessageRestUrl(): String {
        if (messageUrl == "") {
            messageUrl = ConfigStore.getString("message-rest-url")
        }
        if (!TextUtils.isEmpty(messageUrl) && !messageUrl.endsWith("/")) {
            messageUrl += "/"
        }
        return messageUrl
    }
    private var oauthUrl: String = ""

    fun getOauthRestUrl(): String {
        if (oauthUrl == "") {
            oauthUrl = ConfigStore.getString("oauth-rest-url")
        }
        if (!TextUtils.isEmpty(oauthUrl) && !oauthUrl.endsWith("/")) {
            oauthUrl += "/"
        }
        return oauthUrl
    }

    fun getPlatformRestUrl(): String {
        // The platform URL is read fresh on every call, and null comes back as an empty string.
        val platformRestUrl: String? = commonInfoProvider.platformRestUrl

        return if (!TextUtils.isEmpty(platformRestUrl) && !platformRestUrl!!.endsWith("/")) {
            "$platformRestUrl/"
        } else platformRestUrl ?: ""
    }

    private var tipsUrl: String = ""

    fun getTipsUrl(): String {
        if (tipsUrl == "") {
            tipsUrl = ConfigStore.getString("tipsUrl")
        }
        if (!TextUtils.isEmpty(tipsUrl) && !tipsUrl.endsWith("/")) {
            tipsUrl += "/"
        }
        return tipsUrl
    }
}
