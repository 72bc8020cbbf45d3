package com.quaralia.platform.service.providers

import com.quaralia.core.util.security.SecurityParam
import service.api.Service2
import org.json.JSONObject

/**
 * Contract only. userInfo and token are non-null JSONObjects, so an implementation must return an
 * empty object rather than null when there is none. The nullable String properties may
 * legitimately be null.
 */
interface ICommonInfoProvider : Service2 {
    var taskId: Int

    var isLogin: Boolean

    var isLocalNotifyEnable: Boolean

    var platformRestUrl: String?

    var businessRestUrl: String?

    var appKey: String?

    val userInfo: JSONObject

    var token: JSONObject

    var isMainActivityAlive: Boolean

    val isMsgAccessControl: Boolean

    var securityParam: SecurityParam

    var securityType: String?

    var userPwd: String?

    fun setLoginState(userLogin: Boolean)

    fun clearPlatformConfig()

    fun pluginEnable(pluginName: String?): Boolean

    fun getPluginConfigValue(configName: String?): String?

    fun getAppStringValue(stringName: String?): String?

    fun getOauthMobileAuthorize(): String

    fun getOauthMobileAuthorizeUrl(): String?

    var platformType: String?

    fun clearToken()

    fun getEjsAuthorizeDomains(): Array<String>

    var platformVersion: String?

    fun setUserInfo(userInfo: String?)

    fun convertHeadUrl(headUrl: String?): String?

    fun getMyHeadUrl(): String?

    fun initEMPParams()

    fun getEMPImageUrl(url: String?): String?

    fun getV7EMPImageUrl(url: String?): String?

    fun addPhotoUrlCache(key: String?, url: String?)

    var photoUrlCache: Map<String, String>
}
