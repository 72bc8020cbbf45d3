/*
 * Holds the process-wide Application and debug flag; init must run before application is read,
 * since it is lateinit.
 */
package app.common

import android.app.Application

object AppContext {
    @JvmStatic
    lateinit var application: Application
        private set

    @JvmStatic
    var debugMode: Boolean = false

    @JvmStatic
    fun isDebugMode(): Boolean = debugMode

    fun init(application: Application, debugMode: Boolean) {
        this.application = application
        this.debugMode = debugMode
    }
}
