package app.common.device

/**
 * Whether the device runs HarmonyOS, which reports itself through Huawei's BuildEx class.
 */
object HarmonyUtil {
    val isHarmonyOs: Boolean by lazy {
        try {
            val buildEx = Class.forName("com.huawei.system.BuildEx")
            "harmony".equals(buildEx.getMethod("getOsBrand").invoke(buildEx)?.toString(), ignoreCase = true)
        } catch (e: Throwable) {
            false
        }
    }
}
