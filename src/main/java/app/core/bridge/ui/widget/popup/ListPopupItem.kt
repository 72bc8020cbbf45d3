package app.core.bridge.ui.widget.popup

/**
 * 弹出菜单中的一项：标题与可选的图标地址
 */
data class ListPopupItem(val title: String, val icon: String?)
