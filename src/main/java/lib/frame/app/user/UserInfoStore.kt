package lib.frame.app.user

import app.common.ConfigStore

/** Each account's last user info (JSON text), kept by login id. */
object UserInfoStore {
    private const val PREFIX = "userinfo_"

    @JvmStatic
    fun save(loginId: String, userInfo: String) {
        ConfigStore.putString(PREFIX + loginId, userInfo)
    }
}
