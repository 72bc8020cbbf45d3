package com.quaralia.workarea.bzt.ecapi.fixed

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.json.JSONObject

/** Gson object to org.json object, through its JSON text. */
fun JsonObject.toJSONObject(): JSONObject = JSONObject(toString())

/** org.json object to Gson object, through its JSON text. */
fun JSONObject.toJsonObject(): JsonObject = JsonParser.parseString(toString()).asJsonObject
