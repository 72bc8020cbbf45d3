/*
 * Identifiers of the three menu resources, type byte 0x0D, as in 2131558400 = 0x7F0D0000.
 */
package com.quaralia.app;

public final class R$menu {
    public static final int __picker_menu_picker = 2131558400;
    public static final int __picker_menu_preview = 2131558401;
    public static final int ec_debug_drawer = 2131558402;

    private R$menu() {
    }
}
