package app.frame.core.util.helper

import com.google.gson.JsonObject

/**
 * The work area's session state that a relogin resets: the signed-in user's info and the action
 * left to run once login completes.
 */
object AppState {
    @JvmStatic
    var currentUser: JsonObject? = null

    @JvmStatic
    var pendingAction: String = ""
}
