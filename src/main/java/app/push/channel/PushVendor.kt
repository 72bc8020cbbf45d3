package app.push.channel

import android.os.Build
import com.quaralia.platform.service.providers.ICommonInfoProvider
import service.locator.ServiceLocator

/**
 * Which phone maker's push channel the device has, from Build.MANUFACTURER. Huawei, Honor, vivo and
 * OPPO deliver through the device token; Xiaomi and Meizu deliver through an alias
 * that the app binds to the signed-in user.
 */
object PushVendor {

    private val maker: String
        get() = (Build.MANUFACTURER ?: "").lowercase()

    fun isXiaomi(): Boolean = maker.contains("xiaomi") || maker.contains("redmi")

    fun isMeizu(): Boolean = maker.contains("meizu")

    fun isOppo(): Boolean = maker.contains("oppo") || maker.contains("realme") || maker.contains("oneplus")

    /** Huawei */
    fun isHuawei(): Boolean = maker.contains("huawei")

    /** Honor */
    fun isHonor(): Boolean = maker.contains("honor")

    /** vivo */
    fun isVivo(): Boolean = maker.contains("vivo")

    /** OPPO */
    fun isVendorD(): Boolean = isOppo()

    private fun usesAlias(): Boolean = isXiaomi() || isMeizu()

    private fun isLogin(): Boolean =
        ServiceLocator.findService(ICommonInfoProvider::class.java)?.isLogin == true

    /** An alias channel while nobody is signed in: the alias must be unbound. */
    fun needsClear(): Boolean = usesAlias() && !isLogin()

    /** An alias channel while a user is signed in: the alias must be bound to them. */
    fun needsBind(): Boolean = usesAlias() && isLogin()
}
