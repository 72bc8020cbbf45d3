/*
 * Extension helpers convert between Gson trees (JsonObject, JsonArray) and org.json objects
 * (JSONObject, JSONArray) by printing one to text and parsing it with the other library, and read
 * fields leniently, so most lookups give null or an empty value instead of throwing. String
 * receivers go through toObj first, then the JsonObject getters. There is also a helper that
 * appends timestamped lines to one log file per day, and one that reads a resource string.
 */
package com.quaralia.workarea.bzt.ecapi.fixed

import app.common.AppContext.application
import base.framework.common.util.io.FileUtils
import base.framework.common.util.tools.AppStorage
import base.framework.common.util.tools.DateUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

/**
 * The result is null when the receiver is null, the key is absent, or any step throws, for example
 * when the value is an object.
 */
public fun JsonObject?.getArray(key: String): JsonArray? {
    var array: JsonArray? = null
    if (this != null) {
        try {
            val element = get(key)
            if (element != null) {
                // a string value is parsed as a JSON array
                array = if (element is JsonPrimitive) {
                    // A string such as "[1,2]" is parsed by org.json and converted back. Text that
                    // is not an array makes the JSONArray constructor throw, which is caught, so
                    // the result is null.
                    JSONArray(element.asString).toJsonArray()
                } else {
                    element.asJsonArray
                }
            }
        } catch (e: Exception) {
        }
    }
    return array
}

/**
 * Unlike the JsonObject overload, a field whose value is a string holding an object is not parsed,
 * so asJsonObject throws and the result is null.
 */
public fun String?.getObj(key: String): JsonObject? {
    var obj: JsonObject? = null
    try {
        obj = toObj()?.get(key)?.asJsonObject
    } catch (e: Exception) {
    }
    return obj
}

/**
 * The receiver is ignored; the string comes from the application context.
 */
public fun Any.getResStr(resId: Int): String {
    return application.getString(resId)
}

public fun String?.getStr(key: String): String? {
    var str: String? = null
    try {
        str = toObj()?.getStr(key)
    } catch (e: Exception) {
    }
    return str
}

/**
 * Each call appends to a file named after today's date in the AppStorage directory. The line
 * starts with a millisecond timestamp.
 */
public fun String.logTime() {
    val text = "[${DateUtils.format(Date(), "yyyy-MM-dd HH:mm:ss:SSS")}] $this"
    val fileName = DateUtils.format(Date(), "yyyy-MM-dd") + ".log"
    val filePath = "${AppStorage.getStorageDir()}${File.separator}$fileName"
    FileUtils.apply {
        createDirs(filePath)
        appendText(filePath, text)
    }
}

public fun JsonArray?.toArrayString(): Array<String>? {
    return this?.let {
        val emptyStringArray = Array(it.size()) { "" }
        for (i in 0 until it.size()) {
            // An element that is not a primitive makes asString throw, and nothing here catches
            // it.
            emptyStringArray[i] = it[i].asString
        }
        emptyStringArray
    }
}

public fun JsonObject.toJSONObject(): JSONObject {
    return try {
        // This converts by writing Gson text and parsing it again; any failure gives an empty
        // JSONObject.
        JSONObject(toJson())
    } catch (e: Exception) {
        JSONObject()
    }
}

public fun JsonElement.toJson(): String {
    return Gson().toJson(this)
}

/**
 * Only Gson's syntax and state errors are caught, and both give an empty array.
 */
public fun JSONArray.toJsonArray(): JsonArray {
    return try {
        JsonParser.parseString(toString()).asJsonArray
    } catch (e: JsonSyntaxException) {
        JsonArray()
    } catch (e: IllegalStateException) {
        JsonArray()
    }
}

public fun JSONObject.toJsonObject(): JsonObject {
    return try {
        JsonParser.parseString(toString()).asJsonObject
    } catch (e: JsonSyntaxException) {
        JsonObject()
    } catch (e: IllegalStateException) {
        JsonObject()
    }
}

public inline fun <reified T> JsonObject?.toList(key: String): List<T>? {
    val array = getArray(key) ?: return null
    // The reified T builds the List<T> type for Gson, so a field holding [1,2] read with T = Int
    // gives [1, 2]; a missing key gives null.
    return Gson().fromJson(array, TypeToken.getParameterized(List::class.java, T::class.java).type)
}

public fun String?.toObj(): JsonObject? {
    var obj: JsonObject? = null
    try {
        // A null receiver, malformed text, or text that is not an object all throw here and end as
        // null.
        obj = JsonParser.parseString(this).asJsonObject
    } catch (e: Exception) {
    }
    return obj
}

public fun JsonObject?.getObj(key: String): JsonObject? {
    var obj: JsonObject? = null
    if (this != null) {
        try {
            val element = get(key)
            if (element != null) {
                // a string value is parsed as a JSON object
                obj = if (element is JsonPrimitive) {
                    JSONObject(element.asString).toJsonObject()
                } else {
                    element.asJsonObject
                }
            }
        } catch (e: Exception) {
        }
    }
    return obj
}

public fun JsonObject?.getStr(key: String): String? {
    var str: String? = null
    if (this != null) {
        try {
            // A number primitive comes back as its text, so 5 gives "5". Objects, arrays and JSON
            // null throw, and the result is null.
            str = get(key)?.asString
        } catch (e: Exception) {
        }
    }
    return str
}

public fun Any.toJson(): String? {
    var json: String? = null
    try {
        // Gson failures give null rather than propagating.
        json = Gson().toJson(this)
    } catch (e: Exception) {
    }
    return json
}
