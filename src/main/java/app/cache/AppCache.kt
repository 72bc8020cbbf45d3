package app.cache

import app.common.ServiceLocator

/**
 * What the app keeps in memory for the signed-in user; [clear] drops it at sign-out, so the
 * next user sees none of it (pictures such as avatars first of all).
 */
class AppCache private constructor() {

    fun clear() {
        ServiceLocator.delegateService.clearCache()
    }

    companion object {
        private val INSTANCE = AppCache()

        @JvmStatic
        fun getInstance(): AppCache = INSTANCE
    }
}
