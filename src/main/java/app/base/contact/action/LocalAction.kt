/*
 * Answers contact requests from data kept on the device in ConfigStore. invoke picks a branch by
 * the method entry, and each branch reports exactly once through the callback, as success or as
 * failure with code -1. Both kinds of key include the login id from the common info provider, so
 * each signed-in account keeps its own data. ouCacheKey is public, so code outside this class can
 * build the same key for an organisation page.
 */
package app.base.contact.action

import android.content.Context
import android.text.TextUtils
import app.common.ConfigStore
import app.core.callback.ResponseCallback
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.quaralia.platform.service.providers.ICommonInfoProvider
import service.locator.ServiceLocator

/**
 * The contact plugin's local operation: addRecentContact keeps the user's recent contacts (newest
 * first, each person once, at most 20), and getOuAndUserListDimension answers the organisation page
 * that the server gave last time.
 */
class LocalAction {

    fun invoke(context: Context?, params: Map<String, String>?, callback: ResponseCallback<in JsonObject>?) {
        val args = params ?: emptyMap()
        // A null params map becomes an empty map, so a missing method or an unknown one both land
        // in the failure branch.
        when (args["method"]) {
            "addRecentContact" -> {
                val userGuid = args["userguid"]
                if (TextUtils.isEmpty(userGuid)) {
                    callback?.onFailure(-1, "userguid is empty", null)
                    return
                }
                val key = recentKey()
                val old = parseArray(ConfigStore.getString(key))
                val list = JsonArray()
                list.add(JsonObject().apply {
                    addProperty("userguid", userGuid)
                    addProperty("photourl", args["photourl"])
                    addProperty("displayname", args["displayname"])
                })
                // For example, with an old list of [B, A, C] and a new A, the result is [A, B, C]:
                // the old A is dropped. At most 19 old entries follow the new one, and non-object
                // items and items beyond the limit are left out.
                for (item in old) {
                    if (list.size() >= MAX_RECENT) break
                    if (item.isJsonObject && item.asJsonObject.get("userguid")?.asString != userGuid) list.add(item)
                }
                ConfigStore.putString(key, list.toString())
                callback?.onResponse(JsonObject().apply { add("recent", list) })
            }
            "getOuAndUserListDimension" -> {
                // The key is built from the same parameters the server operation used when storing
                // the page. Only the same account, dimensionguid and parentouguid find it.
                val cached = ConfigStore.getString(ouCacheKey(args))
                if (TextUtils.isEmpty(cached)) {
                    callback?.onFailure(-1, "no local data", null)
                } else {
                    callback?.onResponse(JsonParser.parseString(cached).asJsonObject)
                }
            }
            else -> callback?.onFailure(-1, "unknown method: " + args["method"], null)
        }
    }

    /**
     * Empty text, unreadable text or text that is not an array all give an empty list, so a
     * damaged entry is overwritten on the next add.
     */
    private fun parseArray(text: String): JsonArray = try {
        if (text.isEmpty()) JsonArray() else JsonParser.parseString(text).asJsonArray
    } catch (e: Exception) {
        JsonArray()
    }

    companion object {
        private const val MAX_RECENT = 20

        private fun loginId(): String =
            ServiceLocator.findService(ICommonInfoProvider::class.java)?.userInfo?.optString("loginid").orEmpty()

        private fun recentKey(): String = "contact_recent_" + loginId()

        /** One organisation page of one user: the parent unit and the dimension. */
        fun ouCacheKey(params: Map<String, String>): String =
            "contact_ou_" + loginId() + "_" + params["dimensionguid"].orEmpty() + "_" + params["parentouguid"].orEmpty()
    }
}
