/*
 * Three load outcomes that LoadingViewModel posts around an Observable subscription.
 */
package app.ui.state

enum class LoadState {

    REFRESHING,

    SUCCESS,

    FAILED
}
