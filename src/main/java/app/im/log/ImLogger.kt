package app.im.log

import android.util.Log

/**
 * Where the IM code writes its trace lines (tag, text); by default the system log. An IM plugin
 * may set its own [logger].
 */
object ImLogger {
    @JvmStatic
    var logger: ((String, String) -> Unit)? = { tag, text -> Log.i(tag, text) }
}
