/*
 * Two flags a listener reports: whether a load is ready and whether it failed.
 */
package app.image

/**
 * 图片加载状态监听器。
 */
interface LoadStatus {
    fun isReady(): Boolean

    fun isFailed(): Boolean
}
