package base.framework.common.util.tools

import app.common.AppContext

/** 应用存储目录: the app's external files directory, or its internal one when there is none. */
object AppStorage {
    @JvmStatic
    fun getStorageDir(): String {
        val app = AppContext.application
        return (app.getExternalFilesDir(null) ?: app.filesDir).absolutePath
    }
}
