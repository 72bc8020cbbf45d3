package app.web.chrome2.model

/**
 * 更多菜单中的一项：icon 为负时不显示图标，showPoint 显示红点；enabled 为 false 时该项不可用
 */
data class ToolItem(
    val name: String,
    val icon: Int,
    var showPoint: Boolean = false,
    val action: (() -> Unit)? = null
) {
    var enabled: Boolean = true
}
