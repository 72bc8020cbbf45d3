package lib.core.app.account

import app.common.ConfigStore

/** The accounts that signed in on this device, kept in ConfigStore as "a;b;". */
object AccountStorage {
    const val ACCOUNT_LIST_KEY = "bzt_login_account_list"

    /** The stored accounts in order, or null when there are none. */
    @JvmStatic
    fun loadAccounts(): Array<String>? {
        val names = ConfigStore.getString(ACCOUNT_LIST_KEY).split(";").filter { it.isNotEmpty() }
        return if (names.isEmpty()) null else names.toTypedArray()
    }
}
