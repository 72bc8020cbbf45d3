package app.storage

import app.common.AppContext
import java.io.File

/**
 * 小程序与卡片的本地目录，均在应用 files 目录下，以 "/" 结尾
 */
object StoragePaths {
    /** 解压后的小程序：apps/<appId>/<version>/ */
    val appsDir: String get() = dir("ec/apps")

    /** 下载中的压缩包 */
    val tmpDir: String get() = dir("ec/tmp")

    /** 从 assets 预置的小程序；不预先创建：目录存在即表示已从 assets 拷贝过 */
    val preloadDir: String get() = File(AppContext.application.filesDir, "ec/preload").absolutePath + File.separator

    /** 小程序的 JSON 数据库 */
    val dbDir: String get() = dir("ec/db")

    /** 解压后的卡片 */
    val cardListDir: String get() = dir("ec/cards")

    private fun dir(name: String): String {
        val file = File(AppContext.application.filesDir, name)
        file.mkdirs()
        return file.absolutePath + File.separator
    }
}
