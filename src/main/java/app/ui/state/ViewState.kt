/*
 * Six screen states, the type of LoadingViewModel's viewStateLiveData.
 */
package app.ui.state

enum class ViewState {

    CONTENT,

    LOADING,

    EMPTY,

    NETWORK_ERROR,

    UNKNOWN_ERROR,

    CUSTOM
}
