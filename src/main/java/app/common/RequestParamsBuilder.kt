/*
 * Builds JSON strings of request metadata. One carries the app version string and the system name
 * and version. The other carries an optional user signature, the request time and a device id. The
 * signature is the login id decrypted by the security provider with a SecurityParam made from mode
 * 1 and the app key and secret.
 */
package app.common

import android.text.TextUtils
import app.base.frame.util.security.AppInfo2
import app.common.device.DeviceInfo
import app.common.device.KeyboardUtil
import com.quaralia.core.R
import com.quaralia.core.util.security.SecurityParam
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.platform.service.providers.ISecurityProvider
import com.google.gson.JsonObject
import service.locator.ProviderLocator

object RequestParamsBuilder {

    /**
     * 获取版本号及系统信息的 JSON 字符串
     */
    fun getAppInfoJson(): String {
        val jsonObject = JsonObject()
        jsonObject.addProperty(
            "Version",
            AppContext.application.resources.getString(R.string.base_version)
        )
        jsonObject.addProperty("os", DeviceInfo.getSystemName())
        jsonObject.addProperty("osVersion", DeviceInfo.getSystemVersion())
        return jsonObject.toString()
    }

    fun buildRequestParams(): String {
        // An empty login id counts as absent, so no userSign property is added for it.
        val token: String? = ProviderLocator.getService(
            ICommonInfoProvider::class.java
        ).userInfo.optString("loginid").takeIf { !TextUtils.isEmpty(it) }
        var jsonObject: JsonObject? = null
        if (token != null) {
            jsonObject = JsonObject()
            jsonObject.addProperty(
                "userSign",
                ProviderLocator.getService(
                    ISecurityProvider::class.java
                )
                    .decrypt(
                        token, SecurityParam(
                            1, arrayOf<String>(
                                AppInfo2.getAppKey(),
                                AppInfo2.getAppSecret()
                            )
                        )
                    )
            )
        }
        // The object is still null here only when there was no login id; reqTime and deviceId are
        // added in both cases.
        if (jsonObject == null) {
            jsonObject = JsonObject()
        }
        // The request time is epoch milliseconds written as a decimal string.
        jsonObject.addProperty(
            "reqTime", System.currentTimeMillis().toString()
        )
        jsonObject.addProperty("deviceId", KeyboardUtil.getDeviceId(AppContext.application))
        return jsonObject.toString()
    }
}
