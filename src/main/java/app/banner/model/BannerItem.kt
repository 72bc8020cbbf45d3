/*
 * Contract for banner entries: a nullable image URL and a nullable title.
 */
package app.banner.model

interface BannerItem {
    fun getImageUrl(): String?

    fun getTitle(): String?
}
