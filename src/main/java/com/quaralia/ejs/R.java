package com.quaralia.ejs;

public final class R
{
    public static final class anim
    {

        public static final int abc_fade_in = 0x7f010000;
        public static final int abc_fade_out = 0x7f010001;
        public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
        public static final int abc_popup_enter = 0x7f010003;
        public static final int abc_popup_exit = 0x7f010004;
        public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
        public static final int abc_slide_in_bottom = 0x7f010006;
        public static final int abc_slide_in_top = 0x7f010007;
        public static final int abc_slide_out_bottom = 0x7f010008;
        public static final int abc_slide_out_top = 0x7f010009;
        public static final int abc_tooltip_enter = 0x7f01000a;
        public static final int abc_tooltip_exit = 0x7f01000b;
        public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f010019;
        public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f01001a;
        public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f01001b;
        public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f01001c;
        public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f01001d;
        public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f01001e;
        public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f01001f;
        public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010020;
        public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010021;
        public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f010022;
        public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f010023;
        public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f010024;
        public static final int decelerate_factor_interpolator = 0x7f010026;
        public static final int decelerate_low_factor_interpolator = 0x7f010027;
        public static final int design_bottom_sheet_slide_in = 0x7f010028;
        public static final int design_bottom_sheet_slide_out = 0x7f010029;
        public static final int design_snackbar_in = 0x7f01002a;
        public static final int design_snackbar_out = 0x7f01002b;
        public static final int epth5_nav_right_view_alpha = 0x7f010040;
        public static final int fragment_fast_out_extra_slow_in = 0x7f010041;
        public static final int frm_actionsheet_bottom_in = 0x7f010042;
        public static final int frm_actionsheet_bottom_out = 0x7f010043;
        public static final int frm_activity_close_exit = 0x7f010044;
        public static final int frm_epth5_slide_in_from_bottom = 0x7f010045;
        public static final int frm_epth5_slide_out_to_bottom = 0x7f010046;
        public static final int frm_fade_in = 0x7f010047;
        public static final int frm_fade_out = 0x7f010048;
        public static final int frm_loading_animation = 0x7f010049;
        public static final int frm_pull_arrow_down = 0x7f01004a;
        public static final int frm_pull_arrow_up = 0x7f01004b;
        public static final int frm_slide_in_from_bottom = 0x7f01004c;
        public static final int frm_slide_in_from_left = 0x7f01004d;
        public static final int frm_slide_in_from_right = 0x7f01004e;
        public static final int frm_slide_in_from_top = 0x7f01004f;
        public static final int frm_slide_out_to_bottom = 0x7f010050;
        public static final int frm_slide_out_to_left = 0x7f010051;
        public static final int frm_slide_out_to_right = 0x7f010052;
        public static final int frm_slide_out_to_top = 0x7f010053;
        public static final int grow_from_bottom = 0x7f010054;
        public static final int grow_from_bottomleft_to_topright = 0x7f010055;
        public static final int grow_from_bottomright_to_topleft = 0x7f010056;
        public static final int grow_from_top = 0x7f010057;
        public static final int grow_from_topleft_to_bottomright = 0x7f010058;
        public static final int grow_from_topright_to_bottomleft = 0x7f010059;
        public static final int mtrl_bottom_sheet_slide_in = 0x7f01005b;
        public static final int mtrl_bottom_sheet_slide_out = 0x7f01005c;
        public static final int mtrl_card_lowers_interpolator = 0x7f01005d;
        public static final int shrink_from_bottom = 0x7f010063;
        public static final int shrink_from_bottomleft_to_topright = 0x7f010064;
        public static final int shrink_from_bottomright_to_topleft = 0x7f010065;
        public static final int shrink_from_top = 0x7f010066;
        public static final int shrink_from_topleft_to_bottomright = 0x7f010067;
        public static final int shrink_from_topright_to_bottomleft = 0x7f010068;



        private anim()
        {
        }
    }

    public static final class animator
    {

        public static final int design_appbar_state_list_animator = 0x7f020000;
        public static final int design_fab_hide_motion_spec = 0x7f020001;
        public static final int design_fab_show_motion_spec = 0x7f020002;
        public static final int linear_indeterminate_line1_head_interpolator = 0x7f020009;
        public static final int linear_indeterminate_line1_tail_interpolator = 0x7f02000a;
        public static final int linear_indeterminate_line2_head_interpolator = 0x7f02000b;
        public static final int linear_indeterminate_line2_tail_interpolator = 0x7f02000c;
        public static final int mtrl_btn_state_list_anim = 0x7f02000d;
        public static final int mtrl_btn_unelevated_state_list_anim = 0x7f02000e;
        public static final int mtrl_card_state_list_anim = 0x7f02000f;
        public static final int mtrl_chip_state_list_anim = 0x7f020010;
        public static final int mtrl_extended_fab_change_size_collapse_motion_spec = 0x7f020011;
        public static final int mtrl_extended_fab_change_size_expand_motion_spec = 0x7f020012;
        public static final int mtrl_extended_fab_hide_motion_spec = 0x7f020013;
        public static final int mtrl_extended_fab_show_motion_spec = 0x7f020014;
        public static final int mtrl_extended_fab_state_list_animator = 0x7f020015;
        public static final int mtrl_fab_hide_motion_spec = 0x7f020016;
        public static final int mtrl_fab_show_motion_spec = 0x7f020017;
        public static final int mtrl_fab_transformation_sheet_collapse_spec = 0x7f020018;
        public static final int mtrl_fab_transformation_sheet_expand_spec = 0x7f020019;



        private animator()
        {
        }
    }

    public static final class bool
    {

        public static final int abc_action_bar_embed_tabs = 0x7f050000;
        public static final int abc_config_actionMenuItemAllCaps = 0x7f050001;
        public static final int appboot_exit_enabled = 0x7f050002;
        public static final int appboot_reset_enabled = 0x7f050003;
        public static final int appboot_update_enabled = 0x7f050004;
        public static final int mtrl_btn_textappearance_all_caps = 0x7f050005;



        private bool()
        {
        }

    }

}
