/*
 * Persists the app type as a string and treats a stored value of "1" as the platform app.
 */
package app.valvirio.auth

import app.common.ConfigStore

object AppTypeStore {
    
    fun isPlatformApp(): Boolean =
        ConfigStore.getString("wpl_key_app_type") == "1"
    
    fun setAppType(type: String) {
        ConfigStore.putString("wpl_key_app_type", type)
    }
}
