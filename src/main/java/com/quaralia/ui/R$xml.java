/*
 * Holds the integer identifiers of XML resources, which Android code passes to lookups such as
 * Resources.getXml. Like the string identifiers, they are compile-time constants inlined into
 * callers, and the class cannot be instantiated.
 */
package com.quaralia.ui;

public final class R$xml {
    public static final int __picker_provider_paths = 2132017152;
    public static final int keyboard_letter = 2132017153;
    public static final int keyboard_num = 2132017154;
    public static final int keyboard_symbol = 2132017155;
    public static final int provider_paths = 2132017157;
    public static final int standalone_badge = 2132017158;
    public static final int standalone_badge_gravity_bottom_end = 2132017159;
    public static final int standalone_badge_gravity_bottom_start = 2132017160;
    public static final int standalone_badge_gravity_top_start = 2132017161;
    public static final int standalone_badge_offset = 2132017162;


    private R$xml() {
    }

}
