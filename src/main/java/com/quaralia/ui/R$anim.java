/*
 * Maps each animation resource name to the integer ID that Android resource lookups expect, so
 * callers pass a named constant rather than a bare literal. Every field is a static final int,
 * which Java treats as a compile-time constant and copies into each class that reads it. Changing
 * a value therefore takes effect only once those callers are recompiled. IDs rise with the
 * alphabetical order of the names, but they skip values in places.
 */
package com.quaralia.ui;

/**
 * The class only holds constants; it keeps no state and nothing calls into it.
 */
public final class R$anim {
        /**
         * An ID splits into bytes in the standard Android layout. For example, 2130771968 is
         * 0x7F010000: 0x7F is the application package, 0x01 is the resource type shared by every
         * field here, and the low 16 bits give the entry index 0. Following the same steps,
         * abc_tooltip_exit at 2130771979 is 0x7F01000B, which is index 11.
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
         * The IDs jump here from 2130771979 to 2130771993. Because the values are not contiguous,
         * code must not find one ID by adding an offset to another; it should always name the
         * field.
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
        public static final int decelerate_factor_interpolator = 2130772006;
        public static final int decelerate_low_factor_interpolator = 2130772007;
        public static final int design_bottom_sheet_slide_in = 2130772008;
        public static final int design_bottom_sheet_slide_out = 2130772009;
        public static final int design_snackbar_in = 2130772010;
        public static final int design_snackbar_out = 2130772011;
        /**
         * The values jump again here and at shrink_from_bottom, so each ID stays tied to its own
         * name rather than to its position in this list.
         */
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
        public static final int mtrl_bottom_sheet_slide_in = 2130772059;
        public static final int mtrl_bottom_sheet_slide_out = 2130772060;
        public static final int mtrl_card_lowers_interpolator = 2130772061;
        public static final int shrink_from_bottom = 2130772067;
        public static final int shrink_from_bottomleft_to_topright = 2130772068;
        public static final int shrink_from_bottomright_to_topleft = 2130772069;
        public static final int shrink_from_top = 2130772070;
        public static final int shrink_from_topleft_to_bottomright = 2130772071;
        public static final int shrink_from_topright_to_bottomleft = 2130772072;

        /**
         * The private constructor prevents instances from being created, so the fields are only
         * ever read statically.
         */
        private R$anim() {
        }
    }
