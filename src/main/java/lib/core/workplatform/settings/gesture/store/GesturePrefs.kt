package lib.core.workplatform.settings.gesture.store

import app.common.ConfigStore

/**
 * Whether the server lets this user sign in with a gesture password, kept as "1" or "0".
 */
object GesturePrefs {
    private const val KEY_ENABLED = "enablegesturepassword"

    @JvmStatic
    fun setGestureEnabled(enabled: String) {
        ConfigStore.putString(KEY_ENABLED, enabled)
    }

    @JvmStatic
    fun isGestureLoginEnabled(): Boolean = ConfigStore.getString(KEY_ENABLED) == "1"
}
