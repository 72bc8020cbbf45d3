package com.quaralia.ec.business.service.ecimpl

import com.quaralia.core.util.security.SecurityParam
import com.quaralia.ec.ecservice.IECInternalCommonInfoProvider
import com.quaralia.platform.service.providers.ICommonInfoProvider
import service.locator.ServiceLocator
import org.json.JSONObject

/**
 * Forwards every call to the ICommonInfoProvider registered with ServiceLocator. With none
 * registered, getters give null or a neutral value and setters do nothing.
 */
class ECInternalCommonInfoImpl : IECInternalCommonInfoProvider {

    /**
     * Looked up once, when this object is built; a provider registered later is not seen by this
     * instance.
     */
    private val commonInfoProvider: ICommonInfoProvider? =
        ServiceLocator.findService(ICommonInfoProvider::class.java)

    override fun getAppKey(): String? {
        return commonInfoProvider?.appKey
    }

    override fun setAppKey(value: String?) {
        commonInfoProvider?.appKey = value
    }

    override fun getAppStringValue(key: String?): String? {
        return commonInfoProvider?.getAppStringValue(key)
    }

    override fun getBusinessRestUrl(): String? {
        return commonInfoProvider?.businessRestUrl
    }

    override fun setBusinessRestUrl(value: String?) {
        commonInfoProvider?.businessRestUrl = value
    }

    override fun getEjsAuthorizeDomains(): Array<String> {
        // Gives an empty array rather than null when no provider is registered, so callers can
        // iterate without a null check.
        return commonInfoProvider?.getEjsAuthorizeDomains() ?: arrayOf()
    }

    override fun getEMPImageUrl(key: String?): String? {
        return commonInfoProvider?.getEMPImageUrl(key)
    }

    override fun getMyHeadUrl(): String? {
        return commonInfoProvider?.myHeadUrl
    }

    override fun addPhotoUrlCache(individualguid: String?, imageurl: String?) {
        commonInfoProvider?.addPhotoUrlCache(individualguid, imageurl)
    }

    override fun getPhotoUrlCache(): MutableMap<String, String> {
        // With no provider, a new empty map is returned on each call, so entries put into it are
        // not kept.
        return (commonInfoProvider?.photoUrlCache as? MutableMap<String, String>) ?: hashMapOf()
    }

    override fun convertHeadUrl(uniid: String?): String? {
        return commonInfoProvider?.convertHeadUrl(uniid)
    }

    override fun setPhotoUrlCache(value: MutableMap<String, String>) {
        commonInfoProvider?.photoUrlCache = value
    }

    override fun getOauthMobileAuthorizeUrl(): String? {
        return commonInfoProvider?.getOauthMobileAuthorizeUrl()
    }

    override fun getOauthMobileAuthorize(): String {
        // Non-null by contract, so an absent provider yields an empty string.
        return commonInfoProvider?.getOauthMobileAuthorize() ?: ""
    }

    override fun getPlatformRestUrl(): String? {
        return commonInfoProvider?.platformRestUrl
    }

    override fun setPlatformRestUrl(value: String?) {
        commonInfoProvider?.platformRestUrl = value
    }

    override fun getPlatformType(): String? {
        return commonInfoProvider?.platformType
    }

    override fun setPlatformType(value: String?) {
        commonInfoProvider?.platformType = value
    }

    override fun getPlatformVersion(): String? {
        return commonInfoProvider?.platformVersion
    }

    override fun setPlatformVersion(value: String?) {
        commonInfoProvider?.platformVersion = value
    }

    override fun getPluginConfigValue(pluginName: String?): String? {
        return commonInfoProvider?.getPluginConfigValue(pluginName)
    }

    /**
     * Each half comes from its own getSecurityParam call. With no provider or no param the result
     * is (0, empty array).
     */
    override fun getSecurityParam(): Pair<Int, Array<String>> {
        return (commonInfoProvider?.securityParam?.securityType
            ?: 0) to (commonInfoProvider?.securityParam?.securityParams
            ?: arrayOf())
    }

    override fun setSecurityParam(value: Pair<Int, Array<String>>) {
        // Converts this interface's Pair form into the platform's SecurityParam.
        commonInfoProvider?.securityParam = SecurityParam(value.first, value.second)
    }

    override fun getSecurityType(): String? {
        return commonInfoProvider?.securityType
    }

    override fun setSecurityType(value: String?) {
        commonInfoProvider?.securityType = value
    }

    override fun getTaskId(): Int {
        // Gives -1 when no provider is registered.
        return commonInfoProvider?.taskId ?: -1
    }

    override fun setTaskId(value: Int) {
        commonInfoProvider?.taskId = value
    }

    override fun getToken(): JSONObject {
        // With no provider, a new empty JSONObject is returned on each call; edits to it are not
        // stored.
        return commonInfoProvider?.token ?: JSONObject()
    }

    override fun setToken(value: JSONObject) {
        commonInfoProvider?.token = value
    }

    override fun getUserInfo(): JSONObject {
        return commonInfoProvider?.userInfo ?: JSONObject()
    }

    override fun getUserPwd(): String? {
        return commonInfoProvider?.userPwd
    }

    override fun setUserPwd(userPwd: String?) {
        commonInfoProvider?.userPwd = userPwd
    }

    override fun getV7EMPImageUrl(key: String?): String? {
        return commonInfoProvider?.getV7EMPImageUrl(key)
    }

    override fun initEMPParams() {
        commonInfoProvider?.initEMPParams()
    }

    override fun isLocalNotifyEnable(): Boolean {
        // Boolean getters read false when no provider is registered, so the feature, login or
        // activity counts as off.
        return commonInfoProvider?.isLocalNotifyEnable() ?: false
    }

    override fun setLocalNotifyEnable(value: Boolean) {
        commonInfoProvider?.isLocalNotifyEnable = value
    }

    override fun isLogin(): Boolean {
        return commonInfoProvider?.isLogin ?: false
    }

    override fun setLogin(value: Boolean) {
        commonInfoProvider?.isLogin = value
    }

    override fun setLoginState(state: Boolean) {
        commonInfoProvider?.setLoginState(state)
    }

    override fun isMainActivityAlive(): Boolean {
        return commonInfoProvider?.isMainActivityAlive() ?: false
    }

    override fun setMainActivityAlive(value: Boolean) {
        commonInfoProvider?.isMainActivityAlive = value
    }

    override fun isMsgAccessControl(): Boolean {
        return commonInfoProvider?.isMsgAccessControl() ?: false
    }

    override fun pluginEnable(pluginName: String?): Boolean {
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
