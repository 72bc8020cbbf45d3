/*
 * Holds compile-time identifiers for boolean resources; each field is an ID with type byte 0x05
 * (2131034112 is 0x7F050000), not the boolean value itself.
 */
package com.quaralia.app;

public final class R$bool {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_config_actionMenuItemAllCaps = 2131034113;
    public static final int appboot_exit_enabled = 2131034114;
    public static final int appboot_reset_enabled = 2131034115;
    public static final int appboot_update_enabled = 2131034116;
    public static final int mtrl_btn_textappearance_all_caps = 2131034117;
    public static final int weex_is_right_to_left = 2131034118;

    private R$bool() {
    }
}
