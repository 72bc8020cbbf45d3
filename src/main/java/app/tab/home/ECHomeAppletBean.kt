/*
 * Mutable holder for an applet's icon resource, id, name and two colours.
 */
package app.tab.home

data class ECHomeAppletBean (
    var iconRes: Int,
    var appId: String,
    var name: String,
    var selectedColor: Int,
    var unSelectedColor: Int
)
