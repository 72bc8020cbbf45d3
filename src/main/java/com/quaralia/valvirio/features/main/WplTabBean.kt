/*
 * Describes one main-screen tab: its routing target for each type, text colors, icon URLs and
 * flags. The two name flags hide a label only when they equal exactly "1".
 */
package com.quaralia.valvirio.features.main

data class WplTabBean(
    var tabguid: String = "",
    var applicationguid: String = "",
    var unselecttextcolor: String? = null,
    var selecttextcolor: String? = null,
    var selecticonimgurl: String = "",
    var unselecticonimgurl: String = "",
    var android: String = "",
    var h5: String = "",
    var minih5: String = "",
    var name: String? = "",
    var ismaindefault: Int = 0,
    //0:原生
    //1：H5
    //2：小程序
    var type: String? = "",
    var bartxtcolor: Int = 0,
    var isclickneedlogin: Int = 0,
    var obj: Any? = null,
    var hideselectname: String = "0",
    var hideunselectname: String = "0"
) {
    /**
     * Any value other than "1", such as the default "0", shows the selected name.
     */
    val showSelectName: Boolean
        get() = hideselectname != "1"

    val showUnSelectName: Boolean
        get() = hideunselectname != "1"

}
