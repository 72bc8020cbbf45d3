package app.core.applet.event

import com.google.gson.JsonObject

/**
 * Listeners of the applets' global events: event key -> applet id -> (once, listener). An
 * applet's listener for a key replaces its earlier one.
 */
val ecGlobalEventPool = HashMap<String, HashMap<String, Pair<Boolean, ((JsonObject) -> Unit)?>>>()

/** Like [ecGlobalEventPool], for listeners that hear the next emission only. */
val ecOnceGlobalEventPool = HashMap<String, HashMap<String, Pair<Boolean, ((JsonObject) -> Unit)?>>>()
