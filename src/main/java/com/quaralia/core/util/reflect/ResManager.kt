package com.quaralia.core.util.reflect

import app.common.AppContext

/**
 * Looks resources up by name in the application's package.
 */
object ResManager {

    /** The id of the string resource [name], or 0 when there is none. */
    @JvmStatic
    fun getStringInt(name: String): Int {
        val app = AppContext.application
        return app.resources.getIdentifier(name, "string", app.packageName)
    }
}
