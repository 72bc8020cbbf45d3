/*
 * Implements the common-info provider mostly as a thin facade: most getters and setters forward
 * straight to the ConfigManager singleton, so values written through one instance are read back
 * through the same shared store by any other. The task id is the exception and is kept in a field
 * of this instance. Three settings are read from ConfigStore instead: the authorize-domain list is
 * split into an array, the OAuth authorize mode gets a default, and the authorize URL is passed
 * through. The class is open, so subclasses can override any of these forwards.
 */
package com.quaralia.platform.business

import android.text.TextUtils
import app.common.ConfigStore
import lib.core.frame.common.helper.ConfigManager
import com.quaralia.core.util.security.SecurityParam
import com.quaralia.platform.service.providers.ICommonInfoProvider
import org.json.JSONObject

open class CommonInfoServiceImpl: ICommonInfoProvider {
    /**
     * Held per instance rather than in ConfigManager, so a new CommonInfoServiceImpl starts at 0
     * and does not see ids set on another instance.
     */
    private var taskId = 0

    override fun getTaskId(): Int = taskId

    override fun setTaskId(taskId: Int) {
        this.taskId = taskId
    }

    override fun getPhotoUrlCache(): Map<String, String> = ConfigManager.getInstance().photoUrlCache

    override fun setPhotoUrlCache(photoUrlCache: Map<String, String>) {/*nothing*/}
    private var mPhotoUrlMap = HashMap<String, String>()

    /**
     * Stored in the shared ConfigManager, not in this instance.
     */
    override fun setSecurityParam(securityParam: SecurityParam) {
        ConfigManager.getInstance().setSecurityParam(securityParam)
    }

    override fun addPhotoUrlCache(key: String?, url: String?) {
        ConfigManager.getInstance().addPhotoUrlCache(key, url)
    }

    override fun clearPlatformConfig() {
        ConfigManager.getInstance().clearPlatformConfig()
    }

    override fun clearToken() {
        ConfigManager.getInstance().clearToken()
    }

    override fun convertHeadUrl(picURL: String?): String? {
        return ConfigManager.getInstance().convertHeadUrl(picURL)
    }

    override fun getAppKey(): String? {
        return ConfigManager.getInstance().appKey
    }

    override fun getAppStringValue(key: String?): String? {
        return ConfigManager.getInstance().getAppStringValue(key)
    }

    override fun getBusinessRestUrl(): String? {
        return ConfigManager.getInstance().businessRestUrl
    }

    override fun getEMPImageUrl(imgId: String?): String? {
        return ConfigManager.getInstance().getEMPImageUrl(imgId)
    }

    /**
     * Turns the ';'-separated config value into an array, e.g. "a.com;b.com" gives ["a.com",
     * "b.com"]. The empty check matters because splitting an empty string would yield one blank
     * element rather than an empty array. A trailing ';' still leaves an empty last element, since
     * Kotlin's split keeps trailing empty strings.
     */
    override fun getEjsAuthorizeDomains(): Array<String> {
        val domains = ConfigStore.getString("ejs-authorize-domains")
        return if (TextUtils.isEmpty(domains)) arrayOf() else domains.split(";".toRegex()).toTypedArray()
    }

    override fun getMyHeadUrl(): String? {
        return ConfigManager.getInstance().myHeadUrl
    }

    /**
     * Falls back to "cookie" when the configured mode is empty, so callers always get a non-empty
     * mode string.
     */
    override fun getOauthMobileAuthorize(): String {
        val oauthMobileAuthorize = ConfigStore.getString("oauth-mobile-authorize")
        return if (oauthMobileAuthorize.isEmpty()) "cookie" else oauthMobileAuthorize
    }

    /**
     * Unlike the authorize mode above, no default is applied; the stored string is returned as is.
     */
    override fun getOauthMobileAuthorizeUrl(): String {
        return ConfigStore.getString("oauth-mobile-authorize-url")
    }

    override fun getPlatformRestUrl(): String? {
        return ConfigManager.getInstance().platformRestUrl
    }

    override fun getPlatformType(): String? {
        return ConfigManager.getInstance().platformType
    }

    override fun getPlatformVersion(): String? {
        return ConfigManager.getInstance().platformVersion
    }

    override fun getPluginConfigValue(key: String?): String? {
        return ConfigManager.getInstance().getPluginConfigValue(key)
    }

    override fun getSecurityParam(): SecurityParam {
        return ConfigManager.getInstance().securityParam
    }

    override fun getSecurityType(): String? {
        return ConfigManager.getInstance().securityType
    }

    override fun getToken(): JSONObject {
        return ConfigManager.getInstance().token
    }

    override fun getUserInfo(): JSONObject {
        return ConfigManager.getInstance().userInfo
    }

    override fun getUserPwd(): String? {
        return ConfigManager.getInstance().userPwd
    }

    override fun getV7EMPImageUrl(imgId: String?): String? {
        return ConfigManager.getInstance().getV7EMPImageUrl(imgId)
    }

    override fun initEMPParams() {
        ConfigManager.getInstance().initEMPParams()
    }

    override fun isLocalNotifyEnable(): Boolean {
        return ConfigManager.getInstance().isLocalNotifyEnable
    }

    override fun isLogin(): Boolean {
        return ConfigManager.getInstance().isLogin
    }

    /**
     * Reports only the flag last stored in ConfigManager; nothing here inspects the activity
     * itself.
     */
    override fun isMainActivityAlive(): Boolean {
        return ConfigManager.getInstance().isMainActivityAlive
    }

    override fun isMsgAccessControl(): Boolean {
        return ConfigManager.getInstance().isMsgAccessControl
    }

    override fun pluginEnable(key: String?): Boolean {
        return ConfigManager.getInstance().pluginEnable(key)
    }

    override fun setAppKey(accessAPPKey: String?) {
        ConfigManager.getInstance().setAppKey(accessAPPKey)
    }

    override fun setBusinessRestUrl(businessRestUrl: String?) {
        ConfigManager.getInstance().setBusinessRestUrl(businessRestUrl)
    }

    override fun setLocalNotifyEnable(enable: Boolean) {
        ConfigManager.getInstance().setLocalNotifyEnable(enable)
    }

    override fun setLogin(loginFlag: Boolean) {
        ConfigManager.getInstance().setLogin(loginFlag)
    }

    /**
     * Writes the same ConfigManager login flag as setLogin, so either method changes what isLogin
     * reports.
     */
    override fun setLoginState(loginState: Boolean) {
        ConfigManager.getInstance().setLogin(loginState)
    }

    override fun setMainActivityAlive(mainActivityAlive: Boolean) {
        ConfigManager.getInstance().setMainActivityAlive(mainActivityAlive)
    }

    override fun setPlatformRestUrl(platformRestUrl: String?) {
        ConfigManager.getInstance().setPlatformRestUrl(platformRestUrl)
    }

    override fun setPlatformType(platformType: String?) {
        ConfigManager.getInstance().setPlatformType(platformType)
    }

    override fun setPlatformVersion(platformVersion: String?) {
        ConfigManager.getInstance().setPlatformVersion(platformVersion)
    }

    override fun setSecurityType(type: String?) {
        ConfigManager.getInstance().setSecurityType(type)
    }

    override fun setToken(token: JSONObject) {
        ConfigManager.getInstance().setToken(token)
    }

    /**
     * No conversion happens here: the string goes to ConfigManager as is, even though getUserInfo
     * returns a JSONObject.
     */
    override fun setUserInfo(mUserInfo: String?) {
        ConfigManager.getInstance().setUserInfo(mUserInfo)
    }

    override fun setUserPwd(pwd: String?) {
        ConfigManager.getInstance().setUserPwd(pwd)
    }
}
