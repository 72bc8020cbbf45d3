package common.core.ui.view.popup

/**
 * 弧形弹出菜单
 */
class ArcPopup {
    /**
     * 菜单相对锚点展开的方向
     */
    enum class Direction { LEFT, RIGHT, UP, DOWN }
}
