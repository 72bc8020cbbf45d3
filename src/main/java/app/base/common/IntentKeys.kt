package app.base.common

/**
 * Extra and query names of a page link carried by an intent (push clicks, links from outside).
 */
object IntentKeys {
    const val KEY_URL = "url"
    const val KEY_URL_TYPE = "urltype"
    const val KEY_ANDROID_ENTER = "androidenter"
    const val KEY_ANDROID_ENTER_FALLBACK = "androidEnter"
}
