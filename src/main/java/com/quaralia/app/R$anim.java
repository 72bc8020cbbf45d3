/*
 * Holds integer identifiers for the app's animation resources, one public static final int per
 * resource, for code to pass to Android's resource and animation APIs instead of a file name. The
 * class is only a namespace: it has no state or behaviour, nothing must be called before use, and
 * each value stays fixed for a given build of the resource table.
 */
package com.quaralia.app;

/**
 * Every field is a compile-time constant, so javac copies its value into each class that reads it;
 * a changed value here reaches callers only after they are recompiled, and it must agree with the
 * IDs in the packaged resource table or a lookup will resolve to another resource or fail.
 */
public final class R$anim {
    /**
     * Android resource IDs use the 0xPPTTEEEE layout of package byte, type byte and entry index.
     * Here 2130771968 is 0x7F010000, so package 0x7F, type 0x01, entry 0; every other field in
     * this class shares the 0x7F01 prefix and differs only in the low 16 bits.
     */
    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;
    /**
     * The values rise with the alphabetical order of the names but are not contiguous:
     * abc_tooltip_exit is 2130771979 and this one is 2130771982, so entries 12 and 13 are skipped;
     * never compute one ID from a neighbour by adding one.
     */
    public static final int base_fade_in_from_left = 2130771982;
    public static final int base_fade_in_from_right = 2130771983;
    public static final int base_fade_out_to_left = 2130771984;
    public static final int base_fade_out_to_right = 2130771985;
    public static final int base_slide_in_from_bottom = 2130771986;
    public static final int base_slide_in_from_left = 2130771987;
    public static final int base_slide_in_from_right = 2130771988;
    public static final int base_slide_out_to_bottom = 2130771989;
    public static final int base_slide_out_to_left = 2130771990;
    public static final int base_slide_out_to_right = 2130771991;
    public static final int base_slide_out_to_top = 2130771992;
    /**
     * Name prefixes group related resources, and this group takes a run of consecutive values,
     * 2130771993 to 2130771998 for the six btn_checkbox entries.
     */
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130771993;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130771994;
    public static final int btn_checkbox_to_checked_icon_null_animation = 2130771995;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771996;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771997;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130771998;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130771999;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130772000;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130772001;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130772002;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130772003;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130772004;
    /**
     * Another skip: the previous field is 2130772004 and this one is 2130772006, entry 0x26 (38).
     */
    public static final int decelerate_factor_interpolator = 2130772006;
    public static final int decelerate_low_factor_interpolator = 2130772007;
    public static final int design_bottom_sheet_slide_in = 2130772008;
    public static final int design_bottom_sheet_slide_out = 2130772009;
    public static final int design_snackbar_in = 2130772010;
    public static final int design_snackbar_out = 2130772011;
    public static final int ec_actionsheet_bottom_in = 2130772012;
    public static final int ec_actionsheet_bottom_out = 2130772013;
    public static final int ec_main_viauxiliary_view_alpha = 2130772014;
    public static final int ec_pickerview_dialog_scale_in = 2130772015;
    public static final int ec_pickerview_dialog_scale_out = 2130772016;
    public static final int ec_pickerview_slide_in_bottom = 2130772017;
    public static final int ec_pickerview_slide_out_bottom = 2130772018;
    public static final int ec_skeleton_fade_out = 2130772019;
    public static final int ec_window_bottom_in = 2130772020;
    public static final int ec_window_bottom_out = 2130772021;
    public static final int ec_window_ios_in = 2130772022;
    public static final int ec_window_ios_out = 2130772023;
    public static final int ec_window_left_in = 2130772024;
    public static final int ec_window_left_out = 2130772025;
    public static final int ec_window_right_in = 2130772026;
    public static final int ec_window_right_out = 2130772027;
    public static final int ec_window_scale_in = 2130772028;
    public static final int ec_window_scale_out = 2130772029;
    public static final int ec_window_top_in = 2130772030;
    public static final int ec_window_top_out = 2130772031;
    public static final int epth5_nav_right_view_alpha = 2130772032;
    public static final int fragment_fast_out_extra_slow_in = 2130772033;
    public static final int frm_actionsheet_bottom_in = 2130772034;
    public static final int frm_actionsheet_bottom_out = 2130772035;
    public static final int frm_activity_close_exit = 2130772036;
    public static final int frm_epth5_slide_in_from_bottom = 2130772037;
    public static final int frm_epth5_slide_out_to_bottom = 2130772038;
    public static final int frm_fade_in = 2130772039;
    public static final int frm_fade_out = 2130772040;
    public static final int frm_loading_animation = 2130772041;
    public static final int frm_pull_arrow_down = 2130772042;
    public static final int frm_pull_arrow_up = 2130772043;
    public static final int frm_slide_in_from_bottom = 2130772044;
    public static final int frm_slide_in_from_left = 2130772045;
    public static final int frm_slide_in_from_right = 2130772046;
    public static final int frm_slide_in_from_top = 2130772047;
    public static final int frm_slide_out_to_bottom = 2130772048;
    public static final int frm_slide_out_to_left = 2130772049;
    public static final int frm_slide_out_to_right = 2130772050;
    public static final int frm_slide_out_to_top = 2130772051;
    public static final int grow_from_bottom = 2130772052;
    public static final int grow_from_bottomleft_to_topright = 2130772053;
    public static final int grow_from_bottomright_to_topleft = 2130772054;
    public static final int grow_from_top = 2130772055;
    public static final int grow_from_topleft_to_bottomright = 2130772056;
    public static final int grow_from_topright_to_bottomleft = 2130772057;
    /**
     * At 2130772059 this follows grow_from_topright_to_bottomleft at 2130772057, leaving one more
     * index unused.
     */
    public static final int mtrl_bottom_sheet_slide_in = 2130772059;
    public static final int mtrl_bottom_sheet_slide_out = 2130772060;
    public static final int mtrl_card_lowers_interpolator = 2130772061;
    public static final int nav_default_enter_anim = 2130772062;
    public static final int nav_default_exit_anim = 2130772063;
    public static final int nav_default_pop_enter_anim = 2130772064;
    public static final int nav_default_pop_exit_anim = 2130772065;
    public static final int shrink_from_bottom = 2130772067;
    public static final int shrink_from_bottomleft_to_topright = 2130772068;
    public static final int shrink_from_bottomright_to_topleft = 2130772069;
    public static final int shrink_from_top = 2130772070;
    public static final int shrink_from_topleft_to_bottomright = 2130772071;
    public static final int shrink_from_topright_to_bottomleft = 2130772072;
    /**
     * The last field, wpl_slide_out_from_top at 2130772077, sits at offset 109 (0x6D) from the
     * first, far below the 65535 limit of the 16-bit entry field.
     */
    public static final int wpl_fade_in = 2130772074;
    public static final int wpl_fade_out = 2130772075;
    public static final int wpl_slide_in_from_top = 2130772076;
    public static final int wpl_slide_out_from_top = 2130772077;

    /**
     * The private constructor keeps the class from being instantiated; all access goes through the
     * static fields.
     */
    private R$anim() {
    }
}
