/*
 * Holds int identifiers for animation resources as public static final constants, one per
 * animation. Code can then pass a name such as abc_fade_in wherever an animation id is expected,
 * instead of a raw number. The class is final and its constructor is private, so it is never
 * instantiated or extended and serves only as a namespace for these constants.
 */
package com.quaralia.ec;

public final class R$anim {
    /**
     * Each value is distinct within this class. Neighbouring names often differ by one, as
     * abc_fade_in 2130771968 and abc_fade_out 2130771969, but the sequence has gaps: after
     * abc_tooltip_exit 2130771979 the next value used is 2130771982. So no id should be derived
     * from another by arithmetic.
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
    public static final int design_bottom_sheet_slide_in = 2130772008;
    public static final int design_bottom_sheet_slide_out = 2130772009;
    public static final int design_snackbar_in = 2130772010;
    public static final int design_snackbar_out = 2130772011;
    /**
     * The ec_ entries run without a gap from 2130772012 to 2130772031. In/out pairs take
     * consecutive values, for example ec_window_left_in 2130772024 and ec_window_left_out
     * 2130772025.
     */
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
    /**
     * This value is 2130772033, so 2130772032 is unused between it and ec_window_top_out.
     */
    public static final int fragment_fast_out_extra_slow_in = 2130772033;
    public static final int mtrl_bottom_sheet_slide_in = 2130772059;
    public static final int mtrl_bottom_sheet_slide_out = 2130772060;
    public static final int mtrl_card_lowers_interpolator = 2130772061;
    /**
     * The base_ entries are declared after the mtrl_ ones but take the values 2130771982 to
     * 2130771992, between abc_tooltip_exit and the btn_ range. Declaration order therefore says
     * nothing about numeric order.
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
     * Private, so no instance can be created; every member is a static constant read through the
     * class name.
     */
    private R$anim() {
    }
}
