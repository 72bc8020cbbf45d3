package lib.frame.app.tools.cache

/** What the current login session keeps in memory; the login page drops it (setData(null)). */
class SessionCache private constructor() {
    @Volatile
    var data: Any? = null

    companion object {
        @JvmField
        val instance = SessionCache()
    }
}
