/*
 * Contract for a host exposing page URL, asset path, app id, launch and finish callbacks.
 */
package app.applet

interface AppletHost {
    val pageUrl: String?
    val assetPath: String?
    fun provideAppId(): String?
    fun forceLaunch(appId: String, pageUrl: String)
    fun onActivityFinish()
}
