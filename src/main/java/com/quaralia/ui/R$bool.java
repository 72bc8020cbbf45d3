/*
 * Each field holds the resource ID of a boolean, not the boolean itself.
 */
package com.quaralia.ui;

public final class R$bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
        public static final int abc_config_actionMenuItemAllCaps = 2131034113;
        /**
         * The value is read at runtime through a resource lookup of this ID.
         */
        public static final int appboot_exit_enabled = 2131034114;
        public static final int appboot_reset_enabled = 2131034115;
        public static final int appboot_update_enabled = 2131034116;
        public static final int mtrl_btn_textappearance_all_caps = 2131034117;

        private R$bool() {
        }
    }
