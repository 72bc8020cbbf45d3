/*
 * Contract for shared session and platform state: login token, user info, REST base URLs, app
 * identifiers, security settings and image URL helpers. Most of it is declared as mutable
 * properties, so readers see whatever value was last assigned.
 */
package com.quaralia.ec.ecservice

import app.service.provider.ServiceProvider
import org.json.JSONObject

interface IECInternalCommonInfoProvider : ServiceProvider {

    /**
     * The token is declared non-null, so an implementation must always return a JSONObject.
     */
    var token: JSONObject
    var photoUrlCache: Map<String, String>
    var platformRestUrl: String?
    var businessRestUrl: String?
    var platformType: String?
    var platformVersion: String?
    var appKey: String?
    var securityType: String?
    var taskId: Int
    /**
     * This pair has the same shape that the security and network providers take as input.
     */
    var securityParam: Pair<Int, Array<String>>
    var isLocalNotifyEnable: Boolean
    var isMainActivityAlive: Boolean
    fun addPhotoUrlCache(key: String?, imageUrl: String?)

    fun getAppStringValue(id: String?): String?

    fun getPluginConfigValue(pluginId: String?): String?

    fun initEMPParams()

    fun convertHeadUrl(imageUrl: String?): String?

    fun getEMPImageUrl(base: String?): String?

    fun getV7EMPImageUrl(url: String?): String?

    fun pluginEnable(pluginId: String?): Boolean

    /**
     * Token, platform config and login state each have their own reset or setter call.
     */
    fun clearToken()

    fun getUserInfo(): JSONObject

    fun setUserInfo(userInfo: String?)

    val oauthMobileAuthorize: String

    val oauthMobileAuthorizeUrl: String?

    fun setLoginState(loginState: Boolean)

    fun clearPlatformConfig()

    var isLogin: Boolean

    var userPwd: String?

    /**
     * 获取我的头像地址
     * @return String
     */
    val myHeadUrl: String?

    /**
     * 获取内外网代理访问权限白名单
     * @return String[]
     */
    val ejsAuthorizeDomains: Array<String>

    val isMsgAccessControl: Boolean
}
