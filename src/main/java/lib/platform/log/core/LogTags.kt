package lib.platform.log.core

/**
 * 日志标签
 */
object LogTags {
    @JvmStatic
    fun sysTag() = "EC_Sys"
}
