package app.common.file

import app.common.AppContext

/**
 * The file provider authority that camera and share intents use for the app's files; an app
 * that declares its own provider sets [fileProvider].
 */
object FileProviderHolder {

    /** Names another provider's authority. */
    interface Source {
        fun getFileProvider(): String
    }

    @JvmField
    var fileProvider: Source? = null

    @JvmField
    val authority: String = AppContext.application.packageName + ".fileprovider"
}
