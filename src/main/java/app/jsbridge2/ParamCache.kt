/*
 * Shared map of long-request chunks that JsBridgeMessenger joins by storage key.
 */
package app.jsbridge2

object ParamCache {
    @JvmField
    val cache = HashMap<String, String>()
}
