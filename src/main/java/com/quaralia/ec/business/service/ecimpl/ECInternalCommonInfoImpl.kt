/*
 * Adapts the platform's common-info provider to the EC common-info interface. The provider is
 * looked up once through ServiceLocator, and every property read, write and method call is
 * forwarded to it. When the lookup found nothing, setters and void calls do nothing and nullable
 * getters return null. Non-null getters fall back to fixed values: empty arrays, maps, strings and
 * JSON objects, false for flags, -1 for taskId, and 0 with an empty array for the security pair.
 */
package com.quaralia.ec.business.service.ecimpl

import com.quaralia.core.util.security.SecurityParam
import com.quaralia.ec.ecservice.IECInternalCommonInfoProvider
import com.quaralia.platform.service.providers.ICommonInfoProvider
import service.locator.ServiceLocator
import org.json.JSONObject

class ECInternalCommonInfoImpl : IECInternalCommonInfoProvider {

    /**
     * This is resolved once, when the instance is constructed. A provider registered after that
     * point is not seen by this instance.
     */
    private val commonInfoProvider: ICommonInfoProvider? =
        ServiceLocator.findService(ICommonInfoProvider::class.java)

    override var appKey: String?
        get() {
            return commonInfoProvider?.appKey
        }
        set(value) {
            commonInfoProvider?.appKey = value
        }

    override fun getAppStringValue(key: String?): String? {
        return commonInfoProvider?.getAppStringValue(key)
    }

    override var businessRestUrl: String?
        get() {
            return commonInfoProvider?.businessRestUrl
        }
        set(value) {
            commonInfoProvider?.businessRestUrl = value
        }

    override val ejsAuthorizeDomains: Array<String>
        get() {
            // An empty array is returned instead of null, so callers can iterate the result
            // without a null check.
            return commonInfoProvider?.getEjsAuthorizeDomains() ?: arrayOf()
        }

    override fun getEMPImageUrl(key: String?): String? {
        return commonInfoProvider?.getEMPImageUrl(key)
    }

    override val myHeadUrl: String?
        get() {
            return commonInfoProvider?.getMyHeadUrl()
        }

    override fun addPhotoUrlCache(individualguid: String?, imageurl: String?) {
        commonInfoProvider?.addPhotoUrlCache(individualguid, imageurl)
    }

    override var photoUrlCache: Map<String, String>
        get() {
            // Without a provider, each read builds a new empty map, and a set with no provider
            // drops the value. A write followed by a read therefore still yields an empty map.
            return commonInfoProvider?.photoUrlCache ?: hashMapOf()
        }
        set(value) {
            commonInfoProvider?.photoUrlCache = value
        }

    override fun convertHeadUrl(uniid: String?): String? {
        return commonInfoProvider?.convertHeadUrl(uniid)
    }

    override val oauthMobileAuthorizeUrl: String?
        get() {
            return commonInfoProvider?.getOauthMobileAuthorizeUrl()
        }

    override val oauthMobileAuthorize: String
        get() {
            // Unlike oauthMobileAuthorizeUrl, this property is non-null, so a missing provider
            // surfaces as an empty string.
            return commonInfoProvider?.getOauthMobileAuthorize() ?: ""
        }

    override var platformRestUrl: String?
        get() {
            return commonInfoProvider?.platformRestUrl
        }
        set(value) {
            commonInfoProvider?.platformRestUrl = value
        }

    override var platformType: String?
        get() {
            return commonInfoProvider?.platformType
        }
        set(value) {
            commonInfoProvider?.platformType = value
        }

    override var platformVersion: String?
        get() {
            return commonInfoProvider?.platformVersion
        }
        set(value) {
            commonInfoProvider?.platformVersion = value
        }

    override fun getPluginConfigValue(pluginName: String?): String? {
        return commonInfoProvider?.getPluginConfigValue(pluginName)
    }

    /**
     * Converts between the Kotlin pair (type, params) and SecurityParam. Each half defaults on its
     * own: with no provider or no stored param, the getter yields 0 paired with an empty array.
     * Setting (2, ["a"]) stores SecurityParam(2, ["a"]).
     */
    override var securityParam: Pair<Int, Array<String>>
        get() {
            return (commonInfoProvider?.securityParam?.securityType
                ?: 0) to (commonInfoProvider?.securityParam?.securityParams
                ?: arrayOf())
        }
        set(value) {
            commonInfoProvider?.securityParam = SecurityParam(value.first, value.second)
        }

    override var securityType: String?
        get() {
            return commonInfoProvider?.securityType
        }
        set(value) {
            commonInfoProvider?.securityType = value
        }

    override var taskId: Int
        get() {
            // -1 is returned when there is no provider, so a stored -1 cannot be told apart from a
            // missing provider.
            return commonInfoProvider?.taskId ?: -1
        }
        set(value) {
            commonInfoProvider?.taskId = value
        }

    override var token: JSONObject
        get() {
            // The fallback is a new JSONObject each time. Keys put into it are not kept anywhere.
            return commonInfoProvider?.token ?: JSONObject()
        }
        set(value) {
            commonInfoProvider?.token = value
        }

    override fun getUserInfo(): JSONObject {
        // As with token, a missing user-info object yields an empty JSONObject rather than null.
        return commonInfoProvider?.userInfo ?: JSONObject()
    }

    override var userPwd: String?
        get() {
            return commonInfoProvider?.userPwd
        }
        set(value) {
            commonInfoProvider?.userPwd = value
        }

    override fun getV7EMPImageUrl(key: String?): String? {
        return commonInfoProvider?.getV7EMPImageUrl(key)
    }

    override fun initEMPParams() {
        commonInfoProvider?.initEMPParams()
    }

    override var isLocalNotifyEnable: Boolean
        get() {
            return commonInfoProvider?.isLocalNotifyEnable ?: false
        }
        set(value) {
            commonInfoProvider?.isLocalNotifyEnable = value
        }

    override var isLogin: Boolean
        get() {
            return commonInfoProvider?.isLogin ?: false
        }
        set(value) {
            // Both this setter and setLoginState below forward to the provider, but to different
            // members. How the two relate is up to the provider.
            commonInfoProvider?.isLogin = value
        }

    override fun setLoginState(state: Boolean) {
        commonInfoProvider?.setLoginState(state)
    }

    override var isMainActivityAlive: Boolean
        get() {
            return commonInfoProvider?.isMainActivityAlive ?: false
        }
        set(value) {
            commonInfoProvider?.isMainActivityAlive = value
        }

    override val isMsgAccessControl: Boolean
        get() {
            return commonInfoProvider?.isMsgAccessControl ?: false
        }

    override fun pluginEnable(pluginName: String?): Boolean {
        // A missing provider reports every plugin as disabled.
        return commonInfoProvider?.pluginEnable(pluginName) ?: false
    }

    override fun setUserInfo(userinfo: String?) {
        commonInfoProvider?.setUserInfo(userinfo)
    }

    override fun clearToken() {
        commonInfoProvider?.clearToken()
    }

    override fun clearPlatformConfig() {
        commonInfoProvider?.clearPlatformConfig()
    }
}
