/*
 * Open preloader whose single position setter throws NullPointerException when called.
 */
package adapter

open class LoadMorePreloader {

    fun setPreloadPosition(position: Int) {
        throw NullPointerException()
    }
}
