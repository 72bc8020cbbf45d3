/*
 * Two shared maps, each from an outer key to an inner key to a flag and handler.
 */
package app.bridge

import com.google.gson.JsonObject

val pageHandlers = HashMap<String, HashMap<String, Pair<Boolean, (JsonObject) -> Unit>>>()
val eventHandlers = HashMap<String, HashMap<String, Pair<Boolean, (JsonObject) -> Unit>>>()
