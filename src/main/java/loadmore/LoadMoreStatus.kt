/*
 * Possible states of a load-more footer.
 */
package loadmore

enum class LoadMoreStatus {
    Complete,
    Loading,
    Fail,
    End
}
