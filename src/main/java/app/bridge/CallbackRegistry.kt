package app.bridge

import com.google.gson.JsonObject

val callbacks = HashMap<String, (JsonObject) -> Unit>()
