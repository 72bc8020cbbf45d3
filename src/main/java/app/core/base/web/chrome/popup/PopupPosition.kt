package app.core.base.web.chrome.popup

/**
 * Where a popup opens relative to its anchor.
 */
object PopupPosition {
    /** The side of the anchor the popup opens towards, on one axis. */
    enum class Direction { LEFT, RIGHT, UP, DOWN, CENTER }
}
