/*
 * Holds int identifiers for boolean resources as constants in a final, non-instantiable class.
 */
package com.quaralia.ec;

public final class R$bool {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_config_actionMenuItemAllCaps = 2131034113;
    public static final int mtrl_btn_textappearance_all_caps = 2131034117;
    public static final int weex_is_right_to_left = 2131034118;

    private R$bool() {
    }
}
