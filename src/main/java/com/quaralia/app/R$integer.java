/*
 * Maps names of integer resources to their compile-time identifiers, for code that reads those
 * values through Android's resource lookup rather than hard-coding them.
 */
package com.quaralia.app;

/**
 * Each field is the ID of an integer resource, not the integer itself: using a field directly as a
 * count or duration would give a number near 2.13 billion instead of the configured value, which
 * must be fetched through the resource lookup.
 */
public final class R$integer {
    /**
     * 2131361792 is 0x7F0A0000: package 0x7F, type 0x0A, entry 0; the 34 fields run without gaps
     * to 2131361825 at entry 33.
     */
    public static final int abc_config_activityDefaultDur = 2131361792;
    public static final int abc_config_activityShortDur = 2131361793;
    public static final int app_bar_elevation_anim_duration = 2131361794;
    public static final int base_head_font_size = 2131361795;
    public static final int base_head_icon_height = 2131361796;
    public static final int base_head_icon_width = 2131361797;
    public static final int base_quick_icon_height = 2131361798;
    public static final int base_quick_pop_max_height = 2131361799;
    public static final int base_quick_pop_width = 2131361800;
    public static final int base_title_font_size = 2131361801;
    public static final int bottom_sheet_slide_duration = 2131361802;
    public static final int cancel_button_image_alpha = 2131361803;
    public static final int config_navAnimTime = 2131361804;
    public static final int config_tooltipAnimTime = 2131361805;
    public static final int design_snackbar_text_max_lines = 2131361806;
    public static final int design_tab_indicator_anim_duration_ms = 2131361807;
    public static final int ec_animation_default_duration = 2131361808;
    public static final int ec_window_anim_duration = 2131361809;
    public static final int groupname_length_limit = 2131361810;
    public static final int hide_password_duration = 2131361811;
    public static final int message_top_column = 2131361812;
    public static final int msg_code_length = 2131361813;
    public static final int mtrl_badge_max_character_count = 2131361814;
    public static final int mtrl_btn_anim_delay_ms = 2131361815;
    public static final int mtrl_btn_anim_duration_ms = 2131361816;
    public static final int mtrl_calendar_header_orientation = 2131361817;
    public static final int mtrl_calendar_selection_text_lines = 2131361818;
    public static final int mtrl_calendar_year_selector_span = 2131361819;
    public static final int mtrl_card_anim_delay_ms = 2131361820;
    public static final int mtrl_card_anim_duration_ms = 2131361821;
    public static final int mtrl_chip_anim_duration = 2131361822;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131361823;
    public static final int show_password_duration = 2131361824;
    public static final int status_bar_notification_info_maxnum = 2131361825;

    /**
     * Private constructor; the class only holds these constants.
     */
    private R$integer() {
    }
}
