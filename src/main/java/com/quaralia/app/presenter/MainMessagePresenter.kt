package com.quaralia.app.presenter

/**
 * Presenter of the message list; its helpers read the loosely typed message maps.
 */
class MainMessagePresenter {

    object MessageDataUtil {
        /** the value of key in map as T, or null when it is missing or of another type */
        @Suppress("UNCHECKED_CAST")
        fun <T> getField(map: Map<String, Any>?, key: String): T? = map?.get(key) as? T
    }
}
