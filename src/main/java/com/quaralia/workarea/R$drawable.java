/*
 * Declares integer identifiers for drawable resources as compile-time int constants, one per
 * resource name, in a final class that cannot be instantiated. The 971 values run without gaps
 * from 0x7f080007 to 0x7f0803d1. They rise by one per field in declaration order, and that order
 * is plain character-code order of the names. Every value shares the upper half 0x7f08, so only
 * the lower 16 bits tell two entries apart. Nothing here holds state or runs logic; other code
 * reads these fields wherever a drawable must be named by number.
 */
package com.quaralia.workarea;

/**
 * Every field is public static final with a constant initializer, so each is a compile-time
 * constant. A class that reads one copies the number into its own code when it is compiled, rather
 * than reading this class at run time. A changed value here therefore reaches a caller only when
 * that caller is compiled again. For example, a caller built while alert_round_shape held
 * 0x7f080064 keeps using 0x7f080064.
 */
public final class R$drawable
{
    /**
     * Lowest value in the class: 0x7f080007, which is 2131230727 in decimal, the form an int
     * formatter or a log line prints. In the Android resource ID layout, the top byte 0x7f marks
     * the application's own package and the next byte selects the resource type. So the type byte
     * 0x08 is shared by every field here, and the last 16 bits, 0x0007 in this case, pick the
     * entry.
     */
    public static final int __picker_bg_material_item = 0x7f080007;

    /**
     * Values climb by exactly one per field. __picker_camera is 0x7f080008, one above
     * __picker_bg_material_item, because after the shared "__picker_" the character 'b' sorts
     * before 'c'.
     */
    public static final int __picker_camera = 0x7f080008;

    public static final int __picker_checkbox_bg = 0x7f080009;

    public static final int __picker_checkbox_marked = 0x7f08000a;

    public static final int __picker_checkbox_n = 0x7f08000b;

    public static final int __picker_delete = 0x7f08000c;

    /**
     * __picker_ic_broken_image_black_48dp (0x7f08000d) sorts after __picker_delete (0x7f08000c)
     * because 'i' follows 'd'. The "__picker_ic_" names then stay together through
     * __picker_ic_photo_black_48dp at 0x7f080013, since they share that prefix.
     */
    public static final int __picker_ic_broken_image_black_48dp = 0x7f08000d;

    /**
     * __picker_ic_camera_n (0x7f08000e) and __picker_ic_camera_p (0x7f08000f) are separate entries
     * with adjacent values. Code that picks one of the pair must name each field, since nothing in
     * this class maps one to the other.
     */
    public static final int __picker_ic_camera_n = 0x7f08000e;

    public static final int __picker_ic_camera_p = 0x7f08000f;

    public static final int __picker_ic_delete_black_24dp = 0x7f080010;

    public static final int __picker_ic_delete_n = 0x7f080011;

    public static final int __picker_ic_delete_p = 0x7f080012;

    public static final int __picker_ic_photo_black_48dp = 0x7f080013;

    public static final int __picker_photo_bg = 0x7f080014;

    /**
     * First of the 79 abc_ entries, which fill 0x7f080015 through abc_vector_test at 0x7f080063
     * (0x63 − 0x15 + 1 = 79). The __picker_ group, 14 entries from 0x07 to 0x14, comes before it.
     * The underscore's code 0x5F is lower than the 0x61 of 'a', so a name starting with '_' sorts
     * ahead of every lowercase name.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080015;

    public static final int abc_action_bar_item_background_material = 0x7f080016;

    public static final int abc_btn_borderless_material = 0x7f080017;

    public static final int abc_btn_check_material = 0x7f080018;

    public static final int abc_btn_check_material_anim = 0x7f080019;

    /**
     * Zero-padded suffixes keep character order and numeric order in step: _000 gets 0x7f08001a
     * and _015 gets 0x7f08001b, so the smaller number also has the smaller value. That agreement
     * holds only because both suffixes have the same width. Groups with unpadded numbers, such as
     * the ec_refreshing_ frames, do not behave this way.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08001a;

    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08001b;

    public static final int abc_btn_colored_material = 0x7f08001c;

    public static final int abc_btn_default_mtrl_shape = 0x7f08001d;

    public static final int abc_btn_radio_material = 0x7f08001e;

    public static final int abc_btn_radio_material_anim = 0x7f08001f;

    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080020;

    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080021;

    /**
     * abc_btn_switch_to_on_mtrl_00001 (0x7f080022) and _00012 (0x7f080023) are adjacent even
     * though their suffixes differ by 11. The values count entries, not the numbers inside names,
     * and only these two entries share this prefix.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080022;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080023;

    public static final int abc_cab_background_internal_bg = 0x7f080024;

    public static final int abc_cab_background_top_material = 0x7f080025;

    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080026;

    public static final int abc_control_background_material = 0x7f080027;

    public static final int abc_dialog_material_background = 0x7f080028;

    public static final int abc_edit_text_material = 0x7f080029;

    public static final int abc_ic_ab_back_material = 0x7f08002a;

    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08002b;

    public static final int abc_ic_clear_material = 0x7f08002c;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08002d;

    public static final int abc_ic_go_search_api_material = 0x7f08002e;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08002f;

    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080030;

    public static final int abc_ic_menu_overflow_material = 0x7f080031;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080032;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080033;

    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080034;

    public static final int abc_ic_search_api_material = 0x7f080035;

    public static final int abc_ic_voice_search_api_material = 0x7f080036;

    public static final int abc_item_background_holo_dark = 0x7f080037;

    public static final int abc_item_background_holo_light = 0x7f080038;

    public static final int abc_list_divider_material = 0x7f080039;

    public static final int abc_list_divider_mtrl_alpha = 0x7f08003a;

    public static final int abc_list_focused_holo = 0x7f08003b;

    public static final int abc_list_longpressed_holo = 0x7f08003c;

    public static final int abc_list_pressed_holo_dark = 0x7f08003d;

    public static final int abc_list_pressed_holo_light = 0x7f08003e;

    /**
     * These selector names differ only in a trailing dark or light. Since 'd' sorts before 'l',
     * each _dark entry sits one below its _light partner: 0x7f08003f and 0x7f080040 for the
     * transition pair, 0x7f080041 and 0x7f080042 for the disabled pair, and 0x7f080043 and
     * 0x7f080044 for the plain pair. Swapping a pair in a caller compiles without complaint,
     * because both are plain ints.
     */
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f08003f;

    public static final int abc_list_selector_background_transition_holo_light = 0x7f080040;

    public static final int abc_list_selector_disabled_holo_dark = 0x7f080041;

    public static final int abc_list_selector_disabled_holo_light = 0x7f080042;

    public static final int abc_list_selector_holo_dark = 0x7f080043;

    public static final int abc_list_selector_holo_light = 0x7f080044;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080045;

    public static final int abc_popup_background_mtrl_mult = 0x7f080046;

    public static final int abc_ratingbar_indicator_material = 0x7f080047;

    public static final int abc_ratingbar_material = 0x7f080048;

    public static final int abc_ratingbar_small_material = 0x7f080049;

    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08004a;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08004b;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08004c;

    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08004d;

    public static final int abc_scrubber_track_mtrl_alpha = 0x7f08004e;

    public static final int abc_seekbar_thumb_material = 0x7f08004f;

    public static final int abc_seekbar_tick_mark_material = 0x7f080050;

    public static final int abc_seekbar_track_material = 0x7f080051;

    public static final int abc_spinner_mtrl_am_alpha = 0x7f080052;

    public static final int abc_spinner_textfield_background_material = 0x7f080053;

    public static final int abc_star_black_48dp = 0x7f080054;

    public static final int abc_star_half_black_48dp = 0x7f080055;

    public static final int abc_switch_thumb_material = 0x7f080056;

    public static final int abc_switch_track_mtrl_alpha = 0x7f080057;

    public static final int abc_tab_indicator_material = 0x7f080058;

    public static final int abc_tab_indicator_mtrl_alpha = 0x7f080059;

    public static final int abc_text_cursor_material = 0x7f08005a;

    public static final int abc_text_select_handle_left_mtrl = 0x7f08005b;

    public static final int abc_text_select_handle_middle_mtrl = 0x7f08005c;

    public static final int abc_text_select_handle_right_mtrl = 0x7f08005d;

    public static final int abc_textfield_activated_mtrl_alpha = 0x7f08005e;

    public static final int abc_textfield_default_mtrl_alpha = 0x7f08005f;

    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080060;

    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080061;

    public static final int abc_textfield_search_material = 0x7f080062;

    /**
     * abc_vector_test closes the abc_ run at 0x7f080063, decimal 2131230819. The next name,
     * alert_round_shape, takes 0x7f080064 because "ab" sorts before "al" at the second letter.
     */
    public static final int abc_vector_test = 0x7f080063;

    public static final int alert_round_shape = 0x7f080064;

    public static final int alipay_face_button_selector = 0x7f080065;

    public static final int alipay_face_input_selector = 0x7f080066;

    public static final int alipay_face_round_progress_bg = 0x7f080067;

    public static final int appboot_ic_exception = 0x7f080068;

    public static final int arrow_down = 0x7f080069;

    /**
     * avd_hide_password (0x7f08006a) and avd_show_password (0x7f08006b) are independent entries.
     * Code that switches between them needs both fields, because the numbers carry no link beyond
     * being adjacent.
     */
    public static final int avd_hide_password = 0x7f08006a;

    public static final int avd_show_password = 0x7f08006b;

    public static final int bjm_img_yz_im_alert_icon = 0x7f08006c;

    public static final int bjm_spinner_bg = 0x7f08006d;

    public static final int black_background_scan = 0x7f08006e;

    public static final int brvah_sample_footer_loading = 0x7f08006f;

    public static final int brvah_sample_footer_loading_progress = 0x7f080070;

    /**
     * btn_checkbox_checked_mtrl (0x71) comes before
     * btn_checkbox_checked_to_unchecked_mtrl_animation (0x72) because 'm' sorts before 't' where
     * the two names first differ. btn_checkbox_unchecked_mtrl (0x73) follows both, as 'u' comes
     * after 'c'.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f080071;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080072;

    public static final int btn_checkbox_unchecked_mtrl = 0x7f080073;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080074;

    public static final int btn_login_style = 0x7f080075;

    /**
     * The radio entries run off (0x76), off_to_on (0x77), on (0x78), on_to_off (0x79). "of" sorts
     * before "on" since 'f' precedes 'n', and each plain name precedes the longer name it is a
     * prefix of.
     */
    public static final int btn_radio_off_mtrl = 0x7f080076;

    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080077;

    public static final int btn_radio_on_mtrl = 0x7f080078;

    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080079;

    /**
     * First of 93 bzt_ entries, from 0x7f08007a to bzt_wechat_login_img at 0x7f0800d6 (0xd6 − 0x7a
     * + 1 = 93). The frm_ run further down has the same length.
     */
    public static final int bzt_account_delete = 0x7f08007a;

    public static final int bzt_alert_dialog_bg = 0x7f08007b;

    public static final int bzt_click_btn_blue_bg = 0x7f08007c;

    public static final int bzt_click_btn_grey_bg = 0x7f08007d;

    public static final int bzt_click_et_grey_bg = 0x7f08007e;

    public static final int bzt_dialog_bg = 0x7f08007f;

    public static final int bzt_dialog_updatebtn_bg = 0x7f080080;

    public static final int bzt_dialog_updatebtn_close_bg = 0x7f080081;

    public static final int bzt_editpassword_bg = 0x7f080082;

    public static final int bzt_img_accountlist_pulldown_icon = 0x7f080083;

    public static final int bzt_img_cancel_btn_bg = 0x7f080084;

    public static final int bzt_img_cert_apply_icon = 0x7f080085;

    public static final int bzt_img_code_btn = 0x7f080086;

    public static final int bzt_img_code_btn_icon = 0x7f080087;

    public static final int bzt_img_code_icon = 0x7f080088;

    public static final int bzt_img_control_of_stamping_icon = 0x7f080089;

    public static final int bzt_img_cut_platform_blue_icon = 0x7f08008a;

    public static final int bzt_img_cut_platform_green_icon = 0x7f08008b;

    public static final int bzt_img_cut_platform_orange_icon = 0x7f08008c;

    public static final int bzt_img_cut_platform_purple_icon = 0x7f08008d;

    public static final int bzt_img_delete = 0x7f08008e;

    public static final int bzt_img_electronic_mail_icon = 0x7f08008f;

    public static final int bzt_img_function = 0x7f080090;

    public static final int bzt_img_function_arrowhead = 0x7f080091;

    public static final int bzt_img_function_notice = 0x7f080092;

    public static final int bzt_img_general_icon_nosearch_bg = 0x7f080093;

    public static final int bzt_img_grey_bg = 0x7f080094;

    public static final int bzt_img_home_alert_icon = 0x7f080095;

    public static final int bzt_img_home_cut_bg = 0x7f080096;

    public static final int bzt_img_home_cut_to_bg = 0x7f080097;

    public static final int bzt_img_home_expired_icon = 0x7f080098;

    /**
     * A name that is a prefix of another sorts first. So bzt_img_home_location_bg (0x99) comes
     * before bzt_img_home_location_bg2 (0x9a) and bzt_img_home_location_bg3 (0x9b). Adding 0, 1 or
     * 2 to 0x7f080099 reaches the three only while no other name sorts between them; naming each
     * field avoids that dependence.
     */
    public static final int bzt_img_home_location_bg = 0x7f080099;

    public static final int bzt_img_home_location_bg2 = 0x7f08009a;

    public static final int bzt_img_home_location_bg3 = 0x7f08009b;

    public static final int bzt_img_home_location_icon = 0x7f08009c;

    public static final int bzt_img_login_account_icon = 0x7f08009d;

    public static final int bzt_img_login_bg = 0x7f08009e;

    public static final int bzt_img_login_btn_close_icon = 0x7f08009f;

    /**
     * closed_eyes (0xa0) and open_eyes (0xa2) are not adjacent. bzt_img_login_btn_lock_icon (0xa1)
     * sorts between them on 'c' < 'l' < 'o', so two related icons cannot be assumed to sit next to
     * each other.
     */
    public static final int bzt_img_login_btn_closed_eyes_icon = 0x7f0800a0;

    public static final int bzt_img_login_btn_lock_icon = 0x7f0800a1;

    public static final int bzt_img_login_btn_open_eyes_icon = 0x7f0800a2;

    public static final int bzt_img_login_btn_wx_icon = 0x7f0800a3;

    public static final int bzt_img_login_get_code_again_bg = 0x7f0800a4;

    public static final int bzt_img_login_get_code_bg = 0x7f0800a5;

    public static final int bzt_img_login_password_icon = 0x7f0800a6;

    public static final int bzt_img_login_phone_icon = 0x7f0800a7;

    public static final int bzt_img_main_dialog_close_icon = 0x7f0800a8;

    public static final int bzt_img_main_location_left_icon = 0x7f0800a9;

    public static final int bzt_img_main_location_right_icon = 0x7f0800aa;

    public static final int bzt_img_main_module_lottery_draw_close_icon = 0x7f0800ab;

    public static final int bzt_img_main_module_lottery_draw_icon = 0x7f0800ac;

    public static final int bzt_img_masking_out_know_btn = 0x7f0800ad;

    public static final int bzt_img_maskingout_bg = 0x7f0800ae;

    public static final int bzt_img_message = 0x7f0800af;

    public static final int bzt_img_message_arrowhead = 0x7f0800b0;

    public static final int bzt_img_message_error_dialog = 0x7f0800b1;

    public static final int bzt_img_message_notice = 0x7f0800b2;

    public static final int bzt_img_mobile_icon = 0x7f0800b3;

    public static final int bzt_img_module = 0x7f0800b4;

    public static final int bzt_img_module_arrowhead = 0x7f0800b5;

    public static final int bzt_img_module_notice = 0x7f0800b6;

    public static final int bzt_img_nav_btn_closed_icon = 0x7f0800b7;

    public static final int bzt_img_onepass_btn = 0x7f0800b8;

    public static final int bzt_img_operate_btn_bg = 0x7f0800b9;

    public static final int bzt_img_other_card = 0x7f0800ba;

    public static final int bzt_img_other_card_arrowhead = 0x7f0800bb;

    public static final int bzt_img_other_card_notice = 0x7f0800bc;

    public static final int bzt_img_picture_close = 0x7f0800bd;

    public static final int bzt_img_portal_arrowhead = 0x7f0800be;

    public static final int bzt_img_portal_cut = 0x7f0800bf;

    public static final int bzt_img_portal_notice = 0x7f0800c0;

    public static final int bzt_img_pwd_btn = 0x7f0800c1;

    public static final int bzt_img_pwd_icon = 0x7f0800c2;

    public static final int bzt_img_scan_bg = 0x7f0800c3;

    public static final int bzt_img_scan_btn_help = 0x7f0800c4;

    public static final int bzt_img_scan_btn_invite_code = 0x7f0800c5;

    /**
     * light_clicked (0x7f0800c6) and light_normal (0x7f0800c7) follow 'c' < 'n'. Either value is a
     * distinct constant, so code that toggles between them must hold both.
     */
    public static final int bzt_img_scan_btn_light_clicked = 0x7f0800c6;

    public static final int bzt_img_scan_btn_light_normal = 0x7f0800c7;

    public static final int bzt_img_scan_btn_photo = 0x7f0800c8;

    public static final int bzt_img_scan_icon = 0x7f0800c9;

    /**
     * bzt_img_secret_checked is 0x7f0800ca and bzt_img_secret_unchecked is 0x7f0800cb; the checked
     * form comes first because 'c' precedes 'u'.
     */
    public static final int bzt_img_secret_checked = 0x7f0800ca;

    public static final int bzt_img_secret_unchecked = 0x7f0800cb;

    public static final int bzt_img_top_bg = 0x7f0800cc;

    public static final int bzt_img_update_bg = 0x7f0800cd;

    public static final int bzt_img_warnning = 0x7f0800ce;

    public static final int bzt_img_wx_btn = 0x7f0800cf;

    public static final int bzt_img_wx_icon = 0x7f0800d0;

    /**
     * bzt_init_one, bzt_init_three and bzt_init_two take 0xd1, 0xd2 and 0xd3 in that order,
     * because the words sort by letter: 'o' < 't', then "th" < "tw". The values do not follow the
     * counting order the words suggest. Code stepping through them must list the three fields in
     * the order it wants rather than add an offset to bzt_init_one.
     */
    public static final int bzt_init_one = 0x7f0800d1;

    public static final int bzt_init_three = 0x7f0800d2;

    public static final int bzt_init_two = 0x7f0800d3;

    public static final int bzt_login_linearlayout_syle = 0x7f0800d4;

    public static final int bzt_onepass_loginbtn_bg = 0x7f0800d5;

    public static final int bzt_wechat_login_img = 0x7f0800d6;

    /**
     * check_list_item_checked (0xd7) precedes check_list_item_normal (0xd8). The
     * check_password_dialog_border entry right after (0xd9) differs from them at "l" versus "p".
     */
    public static final int check_list_item_checked = 0x7f0800d7;

    public static final int check_list_item_normal = 0x7f0800d8;

    public static final int check_password_dialog_border = 0x7f0800d9;

    public static final int default_ptr_flip = 0x7f0800da;

    public static final int default_ptr_rotate = 0x7f0800db;

    public static final int design_bottom_navigation_item_background = 0x7f0800dc;

    public static final int design_fab_background = 0x7f0800dd;

    public static final int design_ic_visibility = 0x7f0800de;

    public static final int design_ic_visibility_off = 0x7f0800df;

    public static final int design_password_eye = 0x7f0800e0;

    public static final int design_snackbar_background = 0x7f0800e1;

    public static final int dialog_loading = 0x7f0800e2;

    public static final int dialog_sender_select_shape = 0x7f0800e3;

    /**
     * The four drawable_ names end in digit-and-letter text, and their order follows character
     * codes: digits (0x30–0x39), then uppercase letters (0x41–0x5A), then lowercase (0x61–0x7A).
     * So drawable_00000000 gets 0xe4, drawable_6A7DFD 0xe5, drawable_F0EAECFB 0xe6 and
     * drawable_ffffff 0xe7.
     */
    public static final int drawable_00000000 = 0x7f0800e4;

    public static final int drawable_6A7DFD = 0x7f0800e5;

    public static final int drawable_F0EAECFB = 0x7f0800e6;

    public static final int drawable_ffffff = 0x7f0800e7;

    /**
     * First of the 157 ec_ entries, running from 0x7f0800e8 to ec_white_secondary_bg at 0x7f080184
     * (0x184 − 0xe8 + 1 = 157). That is the longest run sharing one prefix in this class.
     */
    public static final int ec_about_iv_bg = 0x7f0800e8;

    public static final int ec_arrow_blue_down = 0x7f0800e9;

    public static final int ec_arrow_blue_up = 0x7f0800ea;

    /**
     * The thumb entries run off (0xeb), on (0xec), selector (0xed), and the track entries repeat
     * that pattern at 0xee, 0xef, 0xf0. Each thumb value is exactly three below its track
     * counterpart, but only because no other name sorts between the two triples.
     */
    public static final int ec_authority_thumb_off = 0x7f0800eb;

    public static final int ec_authority_thumb_on = 0x7f0800ec;

    public static final int ec_authority_thumb_selector = 0x7f0800ed;

    public static final int ec_authority_track_off = 0x7f0800ee;

    public static final int ec_authority_track_on = 0x7f0800ef;

    public static final int ec_authority_track_selector = 0x7f0800f0;

    public static final int ec_base_dialog_bg = 0x7f0800f1;

    public static final int ec_card_top_bg = 0x7f0800f2;

    public static final int ec_card_top_press_bg = 0x7f0800f3;

    public static final int ec_checkbox_checked = 0x7f0800f4;

    public static final int ec_checkbox_disable = 0x7f0800f5;

    public static final int ec_checkbox_normal = 0x7f0800f6;

    public static final int ec_checkbox_selector = 0x7f0800f7;

    public static final int ec_click_cardtop_bg = 0x7f0800f8;

    public static final int ec_click_item_bg = 0x7f0800f9;

    /**
     * A bare name precedes its suffixed forms: ec_dialog_btn_cancel is 0xfa, then _click 0xfb and
     * _normal 0xfc. The confirm set that follows has one more state (_disable), so its _normal
     * lands at 0x7f080100. There the low byte passes 0xff and the third byte becomes 01; as these
     * are plain ints, that crossing means nothing special to code using them.
     */
    public static final int ec_dialog_btn_cancel = 0x7f0800fa;

    public static final int ec_dialog_btn_cancel_click = 0x7f0800fb;

    public static final int ec_dialog_btn_cancel_normal = 0x7f0800fc;

    public static final int ec_dialog_btn_confirm = 0x7f0800fd;

    public static final int ec_dialog_btn_confirm_click = 0x7f0800fe;

    public static final int ec_dialog_btn_confirm_disable = 0x7f0800ff;

    public static final int ec_dialog_btn_confirm_normal = 0x7f080100;

    public static final int ec_dialog_input_bg = 0x7f080101;

    public static final int ec_edittext_cursor_color = 0x7f080102;

    public static final int ec_fload_item_bg = 0x7f080103;

    public static final int ec_floating_bg = 0x7f080104;

    public static final int ec_ic_arrow_down_dark = 0x7f080105;

    public static final int ec_ic_arrow_left_dark = 0x7f080106;

    public static final int ec_ic_arrow_right_dark = 0x7f080107;

    public static final int ec_ic_arrow_up_dark = 0x7f080108;

    public static final int ec_ic_close_dark = 0x7f080109;

    public static final int ec_ic_console = 0x7f08010a;

    public static final int ec_ic_copy_link_dark = 0x7f08010b;

    public static final int ec_ic_cross_light = 0x7f08010c;

    /**
     * ec_ic_default_close is 0x7f08010d, while ic_close further down is 0x7f0801f8. Names that
     * share a word still have unrelated values, so each must be referenced by its own field.
     */
    public static final int ec_ic_default_close = 0x7f08010d;

    public static final int ec_ic_edit_close = 0x7f08010e;

    public static final int ec_ic_failed_light = 0x7f08010f;

    public static final int ec_ic_float_add_dark = 0x7f080110;

    public static final int ec_ic_float_more = 0x7f080111;

    public static final int ec_ic_float_remove_dark = 0x7f080112;

    public static final int ec_ic_floating_bg = 0x7f080113;

    public static final int ec_ic_floating_more = 0x7f080114;

    public static final int ec_ic_floating_round_bg = 0x7f080115;

    /**
     * The three gps entries take high 0x116, low 0x117 and none 0x118, purely by letter order h <
     * l < n.
     */
    public static final int ec_ic_gps_high = 0x7f080116;

    public static final int ec_ic_gps_low = 0x7f080117;

    public static final int ec_ic_gps_none = 0x7f080118;

    public static final int ec_ic_h5_more_dark = 0x7f080119;

    public static final int ec_ic_home_dark = 0x7f08011a;

    public static final int ec_ic_location_dark = 0x7f08011b;

    public static final int ec_ic_location_light = 0x7f08011c;

    public static final int ec_ic_more_dark = 0x7f08011d;

    public static final int ec_ic_play_dark = 0x7f08011e;

    public static final int ec_ic_play_light = 0x7f08011f;

    public static final int ec_ic_reboot_dark = 0x7f080120;

    public static final int ec_ic_record_dark = 0x7f080121;

    public static final int ec_ic_record_light = 0x7f080122;

    public static final int ec_ic_recovery_dark = 0x7f080123;

    public static final int ec_ic_recovery_light = 0x7f080124;

    public static final int ec_ic_redpoint = 0x7f080125;

    public static final int ec_ic_reenter_dark = 0x7f080126;

    public static final int ec_ic_restart_dark = 0x7f080127;

    public static final int ec_ic_ruler = 0x7f080128;

    public static final int ec_ic_select_dark = 0x7f080129;

    public static final int ec_ic_settings_dark = 0x7f08012a;

    public static final int ec_ic_success_light = 0x7f08012b;

    public static final int ec_ic_toolbar_search = 0x7f08012c;

    public static final int ec_ic_update_dark = 0x7f08012d;

    public static final int ec_loading_bg = 0x7f08012e;

    public static final int ec_logo_grey = 0x7f08012f;

    public static final int ec_menu_pop_bg = 0x7f080130;

    public static final int ec_nav_auxiliary1_bg = 0x7f080131;

    public static final int ec_nav_auxiliary_bg = 0x7f080132;

    public static final int ec_nav_auxiliary_click1_bg = 0x7f080133;

    public static final int ec_nav_auxiliary_click_bg = 0x7f080134;

    public static final int ec_nav_auxiliary_normal_bg = 0x7f080135;

    public static final int ec_nav_btn_blue_bg = 0x7f080136;

    public static final int ec_nav_btn_blue_click_bg = 0x7f080137;

    public static final int ec_nav_btn_blue_normal_bg = 0x7f080138;

    public static final int ec_nav_btn_white_bg = 0x7f080139;

    public static final int ec_nav_btn_white_click_bg = 0x7f08013a;

    public static final int ec_nav_btn_white_normal_bg = 0x7f08013b;

    public static final int ec_nav_main1_bg = 0x7f08013c;

    public static final int ec_nav_main_auxiliary_bg = 0x7f08013d;

    public static final int ec_nav_main_auxiliary_dark_bg = 0x7f08013e;

    public static final int ec_nav_main_bg = 0x7f08013f;

    public static final int ec_nav_main_click1_bg = 0x7f080140;

    public static final int ec_nav_main_click_bg = 0x7f080141;

    public static final int ec_nav_main_normal_bg = 0x7f080142;

    public static final int ec_nav_tab_bg = 0x7f080143;

    public static final int ec_nav_tab_btn_bg = 0x7f080144;

    public static final int ec_nav_toast_gray_bg = 0x7f080145;

    public static final int ec_pop_angle = 0x7f080146;

    public static final int ec_progress_bar_states = 0x7f080147;

    /**
     * ec_refreshing (0x148) is a prefix of every numbered frame that follows, so it sorts ahead of
     * all of them and sits one below ec_refreshing_1 (0x149).
     */
    public static final int ec_refreshing = 0x7f080148;

    /**
     * The 52 numbered ec_refreshing_ frames are sorted as text, not as numbers. _1 is 0x149, _10
     * through _19 take 0x14a to 0x153, and only then does _2 appear at 0x154. Frame 2 is therefore
     * ec_refreshing_1 + 11, not + 1, and the run ends with _9 at 0x17c. Code building a frame list
     * must name the fields in the order it wants; adding n − 1 to ec_refreshing_1 gives the right
     * frame only when n is 1.
     */
    public static final int ec_refreshing_1 = 0x7f080149;

    public static final int ec_refreshing_10 = 0x7f08014a;

    public static final int ec_refreshing_11 = 0x7f08014b;

    public static final int ec_refreshing_12 = 0x7f08014c;

    public static final int ec_refreshing_13 = 0x7f08014d;

    public static final int ec_refreshing_14 = 0x7f08014e;

    public static final int ec_refreshing_15 = 0x7f08014f;

    public static final int ec_refreshing_16 = 0x7f080150;

    public static final int ec_refreshing_17 = 0x7f080151;

    public static final int ec_refreshing_18 = 0x7f080152;

    public static final int ec_refreshing_19 = 0x7f080153;

    public static final int ec_refreshing_2 = 0x7f080154;

    /**
     * _20 follows _2 directly at 0x155. Each tens block sits right after its single-digit leader:
     * _3 lands at 0x15f after _20 to _29, and _4 at 0x16a after _30 to _39.
     */
    public static final int ec_refreshing_20 = 0x7f080155;

    public static final int ec_refreshing_21 = 0x7f080156;

    public static final int ec_refreshing_22 = 0x7f080157;

    public static final int ec_refreshing_23 = 0x7f080158;

    public static final int ec_refreshing_24 = 0x7f080159;

    public static final int ec_refreshing_25 = 0x7f08015a;

    public static final int ec_refreshing_26 = 0x7f08015b;

    public static final int ec_refreshing_27 = 0x7f08015c;

    public static final int ec_refreshing_28 = 0x7f08015d;

    public static final int ec_refreshing_29 = 0x7f08015e;

    public static final int ec_refreshing_3 = 0x7f08015f;

    public static final int ec_refreshing_30 = 0x7f080160;

    public static final int ec_refreshing_31 = 0x7f080161;

    public static final int ec_refreshing_32 = 0x7f080162;

    public static final int ec_refreshing_33 = 0x7f080163;

    public static final int ec_refreshing_34 = 0x7f080164;

    public static final int ec_refreshing_35 = 0x7f080165;

    public static final int ec_refreshing_36 = 0x7f080166;

    public static final int ec_refreshing_37 = 0x7f080167;

    public static final int ec_refreshing_38 = 0x7f080168;

    public static final int ec_refreshing_39 = 0x7f080169;

    public static final int ec_refreshing_4 = 0x7f08016a;

    public static final int ec_refreshing_40 = 0x7f08016b;

    public static final int ec_refreshing_41 = 0x7f08016c;

    public static final int ec_refreshing_42 = 0x7f08016d;

    public static final int ec_refreshing_43 = 0x7f08016e;

    public static final int ec_refreshing_44 = 0x7f08016f;

    public static final int ec_refreshing_45 = 0x7f080170;

    public static final int ec_refreshing_46 = 0x7f080171;

    public static final int ec_refreshing_47 = 0x7f080172;

    public static final int ec_refreshing_48 = 0x7f080173;

    public static final int ec_refreshing_49 = 0x7f080174;

    /**
     * _5 (0x175) is followed only by _50, _51 and _52 (0x176 to 0x178), because no frame number
     * above 52 exists. The single digits _6 to _9 then run without gaps from 0x179 to 0x17c.
     */
    public static final int ec_refreshing_5 = 0x7f080175;

    public static final int ec_refreshing_50 = 0x7f080176;

    public static final int ec_refreshing_51 = 0x7f080177;

    public static final int ec_refreshing_52 = 0x7f080178;

    public static final int ec_refreshing_6 = 0x7f080179;

    public static final int ec_refreshing_7 = 0x7f08017a;

    public static final int ec_refreshing_8 = 0x7f08017b;

    /**
     * Last numbered frame, _9, at 0x7f08017c (0x17c − 0x149 + 1 = 52 frames). Frame 9 is thus the
     * highest value of the set, while frame 52 sits at 0x178.
     */
    public static final int ec_refreshing_9 = 0x7f08017c;

    public static final int ec_selector_pickerview_btn = 0x7f08017d;

    public static final int ec_toolbar_search_bg = 0x7f08017e;

    public static final int ec_transparent_selector = 0x7f08017f;

    public static final int ec_voice_search_btn = 0x7f080180;

    public static final int ec_wait_bg = 0x7f080181;

    public static final int ec_weex_debug_bg_bottom = 0x7f080182;

    public static final int ec_weex_debug_bg_top = 0x7f080183;

    public static final int ec_white_secondary_bg = 0x7f080184;

    public static final int ejs_progress_bar_states = 0x7f080185;

    public static final int emotionstore_progresscancelbtn = 0x7f080186;

    public static final int epth5_loading = 0x7f080187;

    public static final int float_window_log_right_bg = 0x7f080188;

    public static final int float_window_logo_left_bg = 0x7f080189;

    /**
     * First of 93 frm_ entries, from 0x7f08018a to frm_toast_bg at 0x7f0801e6. frm_actionsheet_bg
     * (0x18a) precedes frm_actionsheet_bg_press (0x18b) as its prefix, and both precede
     * frm_actionsheet_click_bg (0x18c), since "b" sorts before "c".
     */
    public static final int frm_actionsheet_bg = 0x7f08018a;

    public static final int frm_actionsheet_bg_press = 0x7f08018b;

    public static final int frm_actionsheet_click_bg = 0x7f08018c;

    public static final int frm_arrows_down_btn = 0x7f08018d;

    public static final int frm_badge_bg = 0x7f08018e;

    public static final int frm_badge_grey_bg = 0x7f08018f;

    public static final int frm_base_dialog_bg = 0x7f080190;

    public static final int frm_bottom_privacy_dialog_bg = 0x7f080191;

    public static final int frm_btn_blue_bg = 0x7f080192;

    public static final int frm_btn_blue_press_bg = 0x7f080193;

    public static final int frm_btn_grey_bg = 0x7f080194;

    public static final int frm_btn_grey_press_bg = 0x7f080195;

    public static final int frm_card_bg = 0x7f080196;

    public static final int frm_card_bottom_bg = 0x7f080197;

    public static final int frm_card_bottom_press_bg = 0x7f080198;

    /**
     * frm_card_top_bg is 0x7f080199, while ec_card_top_bg is 0x7f0800f2. The same suffix under
     * different prefixes gives unrelated values, so the two are not interchangeable.
     */
    public static final int frm_card_top_bg = 0x7f080199;

    public static final int frm_card_top_press_bg = 0x7f08019a;

    public static final int frm_click_btn_blue_bg = 0x7f08019b;

    public static final int frm_click_btn_grey_bg = 0x7f08019c;

    public static final int frm_click_card_bg = 0x7f08019d;

    public static final int frm_click_cardbottom_bg = 0x7f08019e;

    public static final int frm_click_cardtop_bg = 0x7f08019f;

    public static final int frm_click_checkbox_bg = 0x7f0801a0;

    public static final int frm_click_dialog_left_btn_bg = 0x7f0801a1;

    public static final int frm_click_dialog_right_btn_bg = 0x7f0801a2;

    public static final int frm_click_dialog_single_btn_bg = 0x7f0801a3;

    public static final int frm_click_dialog_skip_browser_bg = 0x7f0801a4;

    public static final int frm_click_dialog_update_bg = 0x7f0801a5;

    public static final int frm_click_item_bg = 0x7f0801a6;

    public static final int frm_click_listitem_bg = 0x7f0801a7;

    public static final int frm_click_listitem_grey_bg = 0x7f0801a8;

    public static final int frm_click_redbtn_bg = 0x7f0801a9;

    public static final int frm_dialog_bg = 0x7f0801aa;

    public static final int frm_dialog_btn_bg = 0x7f0801ab;

    public static final int frm_dialog_btn_press_bg = 0x7f0801ac;

    public static final int frm_dialog_left_btn_bg = 0x7f0801ad;

    public static final int frm_dialog_left_btn_press_bg = 0x7f0801ae;

    public static final int frm_dialog_password_bottom_bg = 0x7f0801af;

    public static final int frm_dialog_password_bottom_bg_press = 0x7f0801b0;

    public static final int frm_dialog_password_bottom_click_bg = 0x7f0801b1;

    public static final int frm_dialog_password_top_bg = 0x7f0801b2;

    public static final int frm_dialog_press_bg = 0x7f0801b3;

    public static final int frm_dialog_right_btn_bg = 0x7f0801b4;

    public static final int frm_dialog_right_btn_press_bg = 0x7f0801b5;

    public static final int frm_dialog_title_bg = 0x7f0801b6;

    public static final int frm_dialog_updatebtn_bg = 0x7f0801b7;

    public static final int frm_dialog_updatebtn_press_bg = 0x7f0801b8;

    public static final int frm_edit_sign_bottom_bg = 0x7f0801b9;

    public static final int frm_edit_sign_top_bg = 0x7f0801ba;

    public static final int frm_editinfo_bg = 0x7f0801bb;

    public static final int frm_edittext_bg = 0x7f0801bc;

    public static final int frm_edittext_cursor_color = 0x7f0801bd;

    /**
     * Digits sort before the underscore (0x31 against 0x5F). So frm_epth5_nav_close1_bg (0x1be)
     * comes before frm_epth5_nav_close_bg (0x1bf), and more1_bg (0x1c3) and more2_bg (0x1c4)
     * likewise come before more_bg (0x1c5). A numbered variant here sorts ahead of its plain name,
     * the opposite of bzt_img_home_location_bg and its bg2 and bg3, because the digit sits before
     * an underscore rather than at the end.
     */
    public static final int frm_epth5_nav_close1_bg = 0x7f0801be;

    public static final int frm_epth5_nav_close_bg = 0x7f0801bf;

    public static final int frm_epth5_nav_close_click1_bg = 0x7f0801c0;

    public static final int frm_epth5_nav_close_click_bg = 0x7f0801c1;

    public static final int frm_epth5_nav_close_normal_bg = 0x7f0801c2;

    public static final int frm_epth5_nav_more1_bg = 0x7f0801c3;

    public static final int frm_epth5_nav_more2_bg = 0x7f0801c4;

    public static final int frm_epth5_nav_more_bg = 0x7f0801c5;

    public static final int frm_epth5_nav_more_click1_bg = 0x7f0801c6;

    public static final int frm_epth5_nav_more_click2_bg = 0x7f0801c7;

    public static final int frm_epth5_nav_more_click_bg = 0x7f0801c8;

    public static final int frm_epth5_nav_more_click_full_bg = 0x7f0801c9;

    public static final int frm_epth5_nav_more_full_bg = 0x7f0801ca;

    public static final int frm_epth5_nav_more_normal2_bg = 0x7f0801cb;

    public static final int frm_epth5_nav_more_normal_bg = 0x7f0801cc;

    public static final int frm_epth5_nav_right_bg = 0x7f0801cd;

    public static final int frm_graphic_verify_code_dialog_bg = 0x7f0801ce;

    public static final int frm_graphic_verify_dialog_edittext_bg = 0x7f0801cf;

    public static final int frm_im_rounded_rectangle_input_bg = 0x7f0801d0;

    public static final int frm_keyboard_change = 0x7f0801d1;

    public static final int frm_keyboard_done_bg = 0x7f0801d2;

    public static final int frm_keyboard_press_bg = 0x7f0801d3;

    public static final int frm_left_shadow = 0x7f0801d4;

    /**
     * frm_loading (0x1d5), frm_loading_bg (0x1d6) and frm_loading_first (0x1d7) follow
     * prefix-then-letter order. frm_loading_first is a separate entry from the numbered
     * loading_first_ frames further down.
     */
    public static final int frm_loading = 0x7f0801d5;

    public static final int frm_loading_bg = 0x7f0801d6;

    public static final int frm_loading_first = 0x7f0801d7;

    public static final int frm_messag_time_bg = 0x7f0801d8;

    public static final int frm_nav_tab_bg = 0x7f0801d9;

    public static final int frm_nav_tab_btn_bg = 0x7f0801da;

    public static final int frm_point_blue = 0x7f0801db;

    public static final int frm_point_grey = 0x7f0801dc;

    public static final int frm_point_red = 0x7f0801dd;

    public static final int frm_point_scan_blue = 0x7f0801de;

    public static final int frm_progress_bar_states = 0x7f0801df;

    public static final int frm_progress_bg = 0x7f0801e0;

    public static final int frm_record_icon = 0x7f0801e1;

    public static final int frm_refresh_end = 0x7f0801e2;

    public static final int frm_refreshing = 0x7f0801e3;

    public static final int frm_searchbar_bg = 0x7f0801e4;

    public static final int frm_shoot_progressbar_drawable = 0x7f0801e5;

    public static final int frm_toast_bg = 0x7f0801e6;

    /**
     * getcode_bg (0x1e7) precedes getcodeunclick_bg (0x1e8) because '_' (0x5F) is lower than 'u'
     * (0x75) at the point where the names split.
     */
    public static final int getcode_bg = 0x7f0801e7;

    public static final int getcodeunclick_bg = 0x7f0801e8;

    public static final int gradient_shape = 0x7f0801e9;

    public static final int handwrite_left_clicked_nav = 0x7f0801ea;

    public static final int handwrite_left_normal_nav = 0x7f0801eb;

    public static final int handwrite_right_clicked_nav = 0x7f0801ec;

    public static final int handwrite_right_normal_nav = 0x7f0801ed;

    public static final int handwrite_selector_left = 0x7f0801ee;

    public static final int handwrite_selector_right = 0x7f0801ef;

    public static final int help_shape = 0x7f0801f0;

    public static final int ic_arrow_drop_down_white_24dp = 0x7f0801f1;

    public static final int ic_cancel_normal = 0x7f0801f2;

    public static final int ic_cancel_select = 0x7f0801f3;

    public static final int ic_check_white_18dp = 0x7f0801f4;

    public static final int ic_clear_normal = 0x7f0801f5;

    public static final int ic_clear_select = 0x7f0801f6;

    public static final int ic_clock_black_24dp = 0x7f0801f7;

    /**
     * Every value in the class is distinct and constant, so any set of these fields can serve as
     * case labels in one switch without a duplicate-label compile error. ic_close at 0x7f0801f8 is
     * such a label on its own.
     */
    public static final int ic_close = 0x7f0801f8;

    public static final int ic_color_normal = 0x7f0801f9;

    public static final int ic_color_select = 0x7f0801fa;

    public static final int ic_empty_dracula = 0x7f0801fb;

    public static final int ic_empty_zhihu = 0x7f0801fc;

    public static final int ic_epth5_add_shortcut = 0x7f0801fd;

    public static final int ic_epth5_addusual = 0x7f0801fe;

    public static final int ic_epth5_arrow_right = 0x7f0801ff;

    public static final int ic_epth5_cancel_float = 0x7f080200;

    public static final int ic_epth5_cancel_float2 = 0x7f080201;

    public static final int ic_epth5_check_update = 0x7f080202;

    public static final int ic_epth5_deletework = 0x7f080203;

    public static final int ic_epth5_down = 0x7f080204;

    public static final int ic_epth5_float = 0x7f080205;

    public static final int ic_epth5_float2 = 0x7f080206;

    public static final int ic_epth5_intro = 0x7f080207;

    /**
     * ic_epth5_loading (0x208) is followed by _0, _14, _21, _28 and _7 at 0x209 to 0x20d. Text
     * order puts _7 last, after _28, because '7' is greater than '2'. A frame sequence 0, 7, 14,
     * 21, 28 must therefore list the fields explicitly, since _14 (0x20a) has a lower value than
     * _7 (0x20d).
     */
    public static final int ic_epth5_loading = 0x7f080208;

    public static final int ic_epth5_loading_0 = 0x7f080209;

    public static final int ic_epth5_loading_14 = 0x7f08020a;

    public static final int ic_epth5_loading_21 = 0x7f08020b;

    public static final int ic_epth5_loading_28 = 0x7f08020c;

    public static final int ic_epth5_loading_7 = 0x7f08020d;

    public static final int ic_epth5_maintain = 0x7f08020e;

    public static final int ic_epth5_opinion = 0x7f08020f;

    public static final int ic_epth5_problem = 0x7f080210;

    public static final int ic_epth5_recording = 0x7f080211;

    public static final int ic_epth5_reenter = 0x7f080212;

    public static final int ic_epth5_setting = 0x7f080213;

    public static final int ic_epth5_share = 0x7f080214;

    public static final int ic_epth5_share2 = 0x7f080215;

    /**
     * ic_gif is 0x7f080216 and img_gif is 0x7f080249. The two names end alike but sit 51 entries
     * apart, and a caller must pick the field it means.
     */
    public static final int ic_gif = 0x7f080216;

    public static final int ic_keyboard_black_24dp = 0x7f080217;

    public static final int ic_launcher_background = 0x7f080218;

    public static final int ic_launcher_foreground = 0x7f080219;

    public static final int ic_left_clicked_nav = 0x7f08021a;

    public static final int ic_left_normal_nav = 0x7f08021b;

    public static final int ic_menu_close = 0x7f08021c;

    public static final int ic_mtrl_checked_circle = 0x7f08021d;

    public static final int ic_mtrl_chip_checked_black = 0x7f08021e;

    public static final int ic_mtrl_chip_checked_circle = 0x7f08021f;

    public static final int ic_mtrl_chip_close_circle = 0x7f080220;

    public static final int ic_nav_back = 0x7f080221;

    public static final int ic_nextline = 0x7f080222;

    public static final int ic_nextline_select = 0x7f080223;

    public static final int ic_photo_camera_white_24dp = 0x7f080224;

    public static final int ic_picture = 0x7f080225;

    public static final int ic_play_circle_outline_white_48dp = 0x7f080226;

    /**
     * ic_preview_radio_off (0x227) sits one below ic_preview_radio_on (0x228) because "of"
     * precedes "on".
     */
    public static final int ic_preview_radio_off = 0x7f080227;

    public static final int ic_preview_radio_on = 0x7f080228;

    public static final int ic_right_clicked_nav = 0x7f080229;

    public static final int ic_right_normal_nav = 0x7f08022a;

    public static final int ic_save = 0x7f08022b;

    public static final int ic_sign = 0x7f08022c;

    public static final int ic_subdirectory_arrow_right_grey_24dp = 0x7f08022d;

    public static final int ic_swipe_normal = 0x7f08022e;

    public static final int ic_swipe_select = 0x7f08022f;

    public static final int ic_talk = 0x7f080230;

    public static final int ic_tool = 0x7f080231;

    public static final int ic_toolbar_back = 0x7f080232;

    public static final int ic_weight_normal = 0x7f080233;

    public static final int ic_weight_select = 0x7f080234;

    public static final int ic_white = 0x7f080235;

    public static final int ic_write = 0x7f080236;

    public static final int icon_info = 0x7f080237;

    public static final int icon_right = 0x7f080238;

    public static final int icon_trace_event_info = 0x7f080239;

    public static final int icon_wrong = 0x7f08023a;

    /**
     * First of 61 img_ entries, from 0x7f08023b to img_zip at 0x7f080277. They sort letter by
     * letter with no regard to what each name denotes.
     */
    public static final int img_ai = 0x7f08023b;

    public static final int img_arrows_btn = 0x7f08023c;

    public static final int img_avi = 0x7f08023d;

    public static final int img_bmp = 0x7f08023e;

    public static final int img_card_bg = 0x7f08023f;

    public static final int img_css = 0x7f080240;

    public static final int img_default = 0x7f080241;

    public static final int img_dll = 0x7f080242;

    public static final int img_ejscard_loading = 0x7f080243;

    public static final int img_eml = 0x7f080244;

    public static final int img_eps = 0x7f080245;

    public static final int img_exe = 0x7f080246;

    public static final int img_file = 0x7f080247;

    public static final int img_fla = 0x7f080248;

    public static final int img_gif = 0x7f080249;

    public static final int img_home_btn_add_icon = 0x7f08024a;

    public static final int img_html = 0x7f08024b;

    public static final int img_ico = 0x7f08024c;

    public static final int img_ind = 0x7f08024d;

    public static final int img_jpg = 0x7f08024e;

    public static final int img_jsf = 0x7f08024f;

    /**
     * img_left (0x250) precedes img_left_clicked_nav (0x251) and img_left_normal_nav (0x252). The
     * matching img_right set starts at 0x264, twenty entries later, because every name between
     * "le" and "ri" sorts in between.
     */
    public static final int img_left = 0x7f080250;

    public static final int img_left_clicked_nav = 0x7f080251;

    public static final int img_left_normal_nav = 0x7f080252;

    public static final int img_mark = 0x7f080253;

    public static final int img_midi = 0x7f080254;

    public static final int img_mov = 0x7f080255;

    public static final int img_mp3 = 0x7f080256;

    public static final int img_net_wrong_bg = 0x7f080257;

    public static final int img_pdf = 0x7f080258;

    public static final int img_png = 0x7f080259;

    public static final int img_position = 0x7f08025a;

    public static final int img_position_select = 0x7f08025b;

    public static final int img_ppt = 0x7f08025c;

    public static final int img_proj = 0x7f08025d;

    public static final int img_ps = 0x7f08025e;

    public static final int img_pst = 0x7f08025f;

    public static final int img_pub = 0x7f080260;

    public static final int img_rar = 0x7f080261;

    public static final int img_revert_clicked_tab_btn = 0x7f080262;

    public static final int img_revert_tab_btn = 0x7f080263;

    public static final int img_right = 0x7f080264;

    public static final int img_right_clicked_nav = 0x7f080265;

    public static final int img_right_normal_nav = 0x7f080266;

    public static final int img_scan_back = 0x7f080267;

    /**
     * img_scan_btn_light_clicked is 0x7f080268, while the earlier bzt_img_scan_btn_light_clicked
     * is 0x7f0800c6. Identical endings under different prefixes are separate resources with
     * separate values.
     */
    public static final int img_scan_btn_light_clicked = 0x7f080268;

    public static final int img_scan_btn_light_normal = 0x7f080269;

    public static final int img_scan_btn_photo = 0x7f08026a;

    public static final int img_svg = 0x7f08026b;

    public static final int img_swf = 0x7f08026c;

    /**
     * img_tif (0x26d) precedes img_tiff (0x26e) because a name that is a prefix of another sorts
     * first.
     */
    public static final int img_tif = 0x7f08026d;

    public static final int img_tiff = 0x7f08026e;

    public static final int img_txt = 0x7f08026f;

    public static final int img_url = 0x7f080270;

    public static final int img_vsd = 0x7f080271;

    public static final int img_wav = 0x7f080272;

    public static final int img_wma = 0x7f080273;

    public static final int img_wmv = 0x7f080274;

    public static final int img_word = 0x7f080275;

    public static final int img_xls = 0x7f080276;

    public static final int img_zip = 0x7f080277;

    /**
     * indicator (0x278) precedes indicator_arrow (0x279), indicator_bg_bottom (0x27a) and
     * indicator_bg_top (0x27b). The bare name comes first, then the suffixes in letter order a <
     * b, and within "bg_" b < t.
     */
    public static final int indicator = 0x7f080278;

    public static final int indicator_arrow = 0x7f080279;

    public static final int indicator_bg_bottom = 0x7f08027a;

    public static final int indicator_bg_top = 0x7f08027b;

    public static final int init_background = 0x7f08027c;

    public static final int iv_epth5_addwork = 0x7f08027d;

    public static final int jy_dialog_bg = 0x7f08027e;

    public static final int jy_dialog_btn = 0x7f08027f;

    public static final int jy_divider = 0x7f080280;

    /**
     * The six jy_eyes_ frames have single-digit suffixes, so text and numeric order agree here:
     * jy_eyes_n is 0x7f080281 + (n − 1) for n from 1 to 6, giving 0x286 for _6.
     */
    public static final int jy_eyes_1 = 0x7f080281;

    public static final int jy_eyes_2 = 0x7f080282;

    public static final int jy_eyes_3 = 0x7f080283;

    public static final int jy_eyes_4 = 0x7f080284;

    public static final int jy_eyes_5 = 0x7f080285;

    public static final int jy_eyes_6 = 0x7f080286;

    /**
     * jy_mouth_ runs 1, 10, 11, then 2 to 9. _1 is 0x287, _10 0x288, _11 0x289, and for 2 ≤ n ≤ 9
     * jy_mouth_n is 0x7f080288 + n, so _5 is 0x28d and _9 is 0x291.
     */
    public static final int jy_mouth_1 = 0x7f080287;

    public static final int jy_mouth_10 = 0x7f080288;

    public static final int jy_mouth_11 = 0x7f080289;

    public static final int jy_mouth_2 = 0x7f08028a;

    public static final int jy_mouth_3 = 0x7f08028b;

    public static final int jy_mouth_4 = 0x7f08028c;

    public static final int jy_mouth_5 = 0x7f08028d;

    public static final int jy_mouth_6 = 0x7f08028e;

    public static final int jy_mouth_7 = 0x7f08028f;

    public static final int jy_mouth_8 = 0x7f080290;

    public static final int jy_mouth_9 = 0x7f080291;

    /**
     * jy_nod_ has one more two-digit frame (_12) than jy_mouth_. _10 to _12 take 0x293 to 0x295,
     * so _2 starts at 0x296 and _9 ends at 0x29d.
     */
    public static final int jy_nod_1 = 0x7f080292;

    public static final int jy_nod_10 = 0x7f080293;

    public static final int jy_nod_11 = 0x7f080294;

    public static final int jy_nod_12 = 0x7f080295;

    public static final int jy_nod_2 = 0x7f080296;

    public static final int jy_nod_3 = 0x7f080297;

    public static final int jy_nod_4 = 0x7f080298;

    public static final int jy_nod_5 = 0x7f080299;

    public static final int jy_nod_6 = 0x7f08029a;

    public static final int jy_nod_7 = 0x7f08029b;

    public static final int jy_nod_8 = 0x7f08029c;

    public static final int jy_nod_9 = 0x7f08029d;

    /**
     * jy_shake_ has the same 11-frame shape as jy_mouth_: _1 at 0x29e, _10 and _11 at 0x29f and
     * 0x2a0, then _2 to _9 at 0x2a1 to 0x2a8.
     */
    public static final int jy_shake_1 = 0x7f08029e;

    public static final int jy_shake_10 = 0x7f08029f;

    public static final int jy_shake_11 = 0x7f0802a0;

    public static final int jy_shake_2 = 0x7f0802a1;

    public static final int jy_shake_3 = 0x7f0802a2;

    public static final int jy_shake_4 = 0x7f0802a3;

    public static final int jy_shake_5 = 0x7f0802a4;

    public static final int jy_shake_6 = 0x7f0802a5;

    public static final int jy_shake_7 = 0x7f0802a6;

    public static final int jy_shake_8 = 0x7f0802a7;

    public static final int jy_shake_9 = 0x7f0802a8;

    /**
     * jy_tip_btn_selector (0x2a9) comes right after the last shake frame because 't' sorts after
     * 's'.
     */
    public static final int jy_tip_btn_selector = 0x7f0802a9;

    public static final int kbdt_img_choose_bg = 0x7f0802aa;

    public static final int kbdt_img_click_enable_bg = 0x7f0802ab;

    public static final int kbdt_img_close_camera_icon = 0x7f0802ac;

    public static final int kbdt_img_close_dialog_icon = 0x7f0802ad;

    public static final int kbdt_img_cut_camera_icon = 0x7f0802ae;

    public static final int kbdt_img_fullscreen_camera_icon = 0x7f0802af;

    public static final int kbdt_img_unable_bg = 0x7f0802b0;

    public static final int kbdt_img_unclick_enable_bg = 0x7f0802b1;

    public static final int kbdt_img_video_bg = 0x7f0802b2;

    public static final int know_shape = 0x7f0802b3;

    public static final int light_backgroud_img = 0x7f0802b4;

    /**
     * loading_first_ runs 1, 10, 11, 12, then 2 to 9. _1 is 0x2b5, _10 to _12 are 0x2b6 to 0x2b8,
     * _2 is 0x2b9 and _9 is 0x2c0. Frame 2 is therefore loading_first_1 + 4, not + 1.
     */
    public static final int loading_first_1 = 0x7f0802b5;

    public static final int loading_first_10 = 0x7f0802b6;

    public static final int loading_first_11 = 0x7f0802b7;

    public static final int loading_first_12 = 0x7f0802b8;

    public static final int loading_first_2 = 0x7f0802b9;

    public static final int loading_first_3 = 0x7f0802ba;

    public static final int loading_first_4 = 0x7f0802bb;

    public static final int loading_first_5 = 0x7f0802bc;

    public static final int loading_first_6 = 0x7f0802bd;

    public static final int loading_first_7 = 0x7f0802be;

    public static final int loading_first_8 = 0x7f0802bf;

    public static final int loading_first_9 = 0x7f0802c0;

    public static final int login_avator = 0x7f0802c1;

    public static final int login_icon_warning = 0x7f0802c2;

    public static final int login_waiting = 0x7f0802c3;

    public static final int material_cursor_drawable = 0x7f0802c4;

    public static final int material_ic_calendar_black_24dp = 0x7f0802c5;

    public static final int material_ic_clear_black_24dp = 0x7f0802c6;

    public static final int material_ic_edit_black_24dp = 0x7f0802c7;

    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0802c8;

    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0802c9;

    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0802ca;

    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0802cb;

    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0802cc;

    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0802cd;

    public static final int mine_bg_user = 0x7f0802ce;

    /**
     * mp_ocr_ic_back_normal (0x2cf) and mp_ocr_ic_back_pressed (0x2d0) are adjacent.
     * mp_ocr_selector_btn_back (0x2d4) sits four entries later because "ic_" sorts before "se".
     */
    public static final int mp_ocr_ic_back_normal = 0x7f0802cf;

    public static final int mp_ocr_ic_back_pressed = 0x7f0802d0;

    public static final int mp_ocr_ic_close = 0x7f0802d1;

    public static final int mp_ocr_ic_flash_off = 0x7f0802d2;

    public static final int mp_ocr_ic_flash_on = 0x7f0802d3;

    public static final int mp_ocr_selector_btn_back = 0x7f0802d4;

    public static final int msg_btn_expand = 0x7f0802d5;

    public static final int msg_btn_more = 0x7f0802d6;

    public static final int msg_btn_search = 0x7f0802d7;

    public static final int msg_btn_setting = 0x7f0802d8;

    public static final int mtrl_dialog_background = 0x7f0802d9;

    public static final int mtrl_dropdown_arrow = 0x7f0802da;

    public static final int mtrl_ic_arrow_drop_down = 0x7f0802db;

    public static final int mtrl_ic_arrow_drop_up = 0x7f0802dc;

    public static final int mtrl_ic_cancel = 0x7f0802dd;

    public static final int mtrl_ic_error = 0x7f0802de;

    public static final int mtrl_popupmenu_background = 0x7f0802df;

    public static final int mtrl_popupmenu_background_dark = 0x7f0802e0;

    public static final int mtrl_tabs_default_indicator = 0x7f0802e1;

    public static final int navigation_empty_icon = 0x7f0802e2;

    public static final int notification_action_background = 0x7f0802e3;

    /**
     * The notification_bg entries run bg (0x2e4), bg_low (0x2e5), bg_low_normal (0x2e6),
     * bg_low_pressed (0x2e7), bg_normal (0x2e8) and bg_normal_pressed (0x2e9). Every shorter name
     * precedes the longer names it prefixes.
     */
    public static final int notification_bg = 0x7f0802e4;

    public static final int notification_bg_low = 0x7f0802e5;

    public static final int notification_bg_low_normal = 0x7f0802e6;

    public static final int notification_bg_low_pressed = 0x7f0802e7;

    public static final int notification_bg_normal = 0x7f0802e8;

    public static final int notification_bg_normal_pressed = 0x7f0802e9;

    public static final int notification_icon_background = 0x7f0802ea;

    public static final int notification_template_icon_bg = 0x7f0802eb;

    public static final int notification_template_icon_low_bg = 0x7f0802ec;

    public static final int notification_tile_bg = 0x7f0802ed;

    public static final int notify_panel_notification_icon_bg = 0x7f0802ee;

    public static final int openbox_ll_page_footer = 0x7f0802ef;

    public static final int openbox_tv_round_border = 0x7f0802f0;

    public static final int openbox_white_backgroud_shadow = 0x7f0802f1;

    /**
     * paint_width (0x2f2) precedes paint_width_bg (0x2f3) as its prefix.
     */
    public static final int paint_width = 0x7f0802f2;

    public static final int paint_width_bg = 0x7f0802f3;

    public static final int picture_code_shape = 0x7f0802f4;

    public static final int pop_advert_logo_bg = 0x7f0802f5;

    public static final int qmui_dialog_bg = 0x7f0802f6;

    public static final int qmui_divider = 0x7f0802f7;

    public static final int qmui_divider_bottom_bitmap = 0x7f0802f8;

    public static final int qmui_divider_top_bitmap = 0x7f0802f9;

    public static final int qmui_edittext_bg_border_bottom = 0x7f0802fa;

    public static final int qmui_icon_checkbox_checked = 0x7f0802fb;

    public static final int qmui_icon_checkbox_normal = 0x7f0802fc;

    public static final int qmui_icon_checkmark = 0x7f0802fd;

    public static final int qmui_icon_chevron = 0x7f0802fe;

    public static final int qmui_icon_notify_done = 0x7f0802ff;

    public static final int qmui_icon_notify_error = 0x7f080300;

    public static final int qmui_icon_notify_info = 0x7f080301;

    public static final int qmui_icon_switch_checked = 0x7f080302;

    public static final int qmui_icon_switch_normal = 0x7f080303;

    public static final int qmui_icon_tip_new = 0x7f080304;

    public static final int qmui_icon_topbar_back = 0x7f080305;

    public static final int qmui_list_item_bg_with_border_bottom = 0x7f080306;

    public static final int qmui_list_item_bg_with_border_bottom_inset = 0x7f080307;

    public static final int qmui_list_item_bg_with_border_bottom_inset_left = 0x7f080308;

    public static final int qmui_list_item_bg_with_border_bottom_inset_left_pressed = 0x7f080309;

    public static final int qmui_list_item_bg_with_border_bottom_inset_pressed = 0x7f08030a;

    public static final int qmui_list_item_bg_with_border_bottom_pressed = 0x7f08030b;

    public static final int qmui_list_item_bg_with_border_top = 0x7f08030c;

    public static final int qmui_list_item_bg_with_border_top_inset = 0x7f08030d;

    public static final int qmui_list_item_bg_with_border_top_inset_left = 0x7f08030e;

    public static final int qmui_list_item_bg_with_border_top_inset_left_pressed = 0x7f08030f;

    public static final int qmui_list_item_bg_with_border_top_inset_pressed = 0x7f080310;

    public static final int qmui_list_item_bg_with_border_top_pressed = 0x7f080311;

    public static final int qmui_list_item_bg_with_double_border = 0x7f080312;

    public static final int qmui_list_item_bg_with_double_border_pressed = 0x7f080313;

    public static final int qmui_popup_arrow_down = 0x7f080314;

    public static final int qmui_popup_arrow_up = 0x7f080315;

    public static final int qmui_popup_bg = 0x7f080316;

    public static final int qmui_s_checkbox = 0x7f080317;

    public static final int qmui_s_dialog_check_mark = 0x7f080318;

    public static final int qmui_s_icon_switch = 0x7f080319;

    public static final int qmui_s_list_item_bg_with_border_bottom = 0x7f08031a;

    public static final int qmui_s_list_item_bg_with_border_bottom_inset = 0x7f08031b;

    public static final int qmui_s_list_item_bg_with_border_bottom_inset_left = 0x7f08031c;

    public static final int qmui_s_list_item_bg_with_border_double = 0x7f08031d;

    public static final int qmui_s_list_item_bg_with_border_none = 0x7f08031e;

    public static final int qmui_s_list_item_bg_with_border_top = 0x7f08031f;

    public static final int qmui_s_list_item_bg_with_border_top_inset = 0x7f080320;

    public static final int qmui_s_list_item_bg_with_border_top_inset_left = 0x7f080321;

    public static final int qmui_s_switch_thumb = 0x7f080322;

    public static final int qmui_s_switch_track = 0x7f080323;

    public static final int qmui_sign_count_view_bg = 0x7f080324;

    public static final int qmui_switch_thumb = 0x7f080325;

    public static final int qmui_switch_thumb_checked = 0x7f080326;

    public static final int qmui_switch_track = 0x7f080327;

    public static final int qmui_switch_track_checked = 0x7f080328;

    public static final int qmui_tip_dialog_bg = 0x7f080329;

    public static final int qmui_tips_point = 0x7f08032a;

    public static final int rce_file_help = 0x7f08032b;

    /**
     * refreshing_1 to refreshing_3 (0x32c to 0x32e) have single-digit suffixes, so refreshing_n is
     * 0x7f08032c + n − 1 for n from 1 to 3. These are separate entries from the ec_refreshing_
     * frames; ec_refreshing_1 is 0x7f080149.
     */
    public static final int refreshing_1 = 0x7f08032c;

    public static final int refreshing_2 = 0x7f08032d;

    public static final int refreshing_3 = 0x7f08032e;

    public static final int scankit_appbar_pressed_selected = 0x7f08032f;

    public static final int scankit_appbar_pressed_shape = 0x7f080330;

    public static final int scankit_back = 0x7f080331;

    public static final int scankit_dialog_bg = 0x7f080332;

    public static final int scankit_divider_h = 0x7f080333;

    public static final int scankit_flash_selected_selector2 = 0x7f080334;

    public static final int scankit_flash_selector = 0x7f080335;

    public static final int scankit_flashlight_layer_off = 0x7f080336;

    public static final int scankit_flashlight_layer_on = 0x7f080337;

    public static final int scankit_flashlight_off = 0x7f080338;

    public static final int scankit_flashlight_on = 0x7f080339;

    public static final int scankit_hivision_light = 0x7f08033a;

    public static final int scankit_ic_back = 0x7f08033b;

    public static final int scankit_ic_back_mirroring = 0x7f08033c;

    public static final int scankit_ic_light_off = 0x7f08033d;

    public static final int scankit_ic_light_on = 0x7f08033e;

    public static final int scankit_ic_photo = 0x7f08033f;

    public static final int scankit_photo = 0x7f080340;

    public static final int scankit_scan_light = 0x7f080341;

    public static final int scankit_scan_tail = 0x7f080342;

    public static final int search_bar_icon_normal = 0x7f080343;

    public static final int search_record_item_background = 0x7f080344;

    public static final int search_record_item_click = 0x7f080345;

    public static final int search_record_item_unselect_background = 0x7f080346;

    public static final int secret_shape = 0x7f080347;

    /**
     * The selector_ names fill 0x348 through selector_width at 0x353. The two selector_appboot_
     * entries come first because "a" sorts before every other letter that follows "selector_"
     * here.
     */
    public static final int selector_appboot_btn_bg = 0x7f080348;

    public static final int selector_appboot_btn_red_bg = 0x7f080349;

    public static final int selector_cancel = 0x7f08034a;

    public static final int selector_clear = 0x7f08034b;

    public static final int selector_color = 0x7f08034c;

    public static final int selector_left = 0x7f08034d;

    public static final int selector_next = 0x7f08034e;

    public static final int selector_restore = 0x7f08034f;

    public static final int selector_right = 0x7f080350;

    public static final int selector_swipe = 0x7f080351;

    public static final int selector_type = 0x7f080352;

    public static final int selector_width = 0x7f080353;

    public static final int sender_select = 0x7f080354;

    public static final int set_right = 0x7f080355;

    /**
     * Twelve spinner_ frames. _0 (0x356) and _1 (0x357) keep their numeric places, but _10 and _11
     * (0x358, 0x359) sit between _1 and _2. So for 2 ≤ n ≤ 9, spinner_n is 0x7f080358 + n:
     * spinner_2 is 0x35a and spinner_9 is 0x361.
     */
    public static final int spinner_0 = 0x7f080356;

    public static final int spinner_1 = 0x7f080357;

    public static final int spinner_10 = 0x7f080358;

    public static final int spinner_11 = 0x7f080359;

    public static final int spinner_2 = 0x7f08035a;

    public static final int spinner_3 = 0x7f08035b;

    public static final int spinner_4 = 0x7f08035c;

    public static final int spinner_5 = 0x7f08035d;

    public static final int spinner_6 = 0x7f08035e;

    public static final int spinner_7 = 0x7f08035f;

    public static final int spinner_8 = 0x7f080360;

    public static final int spinner_9 = 0x7f080361;

    public static final int stat_sys_third_app_notify = 0x7f080362;

    public static final int superplayer_biz_video_progressbar = 0x7f080363;

    public static final int superplayer_bottom_shadow = 0x7f080364;

    public static final int superplayer_btn_back_play = 0x7f080365;

    public static final int superplayer_gray_thumb = 0x7f080366;

    public static final int superplayer_gray_track = 0x7f080367;

    public static final int superplayer_green_thumb = 0x7f080368;

    public static final int superplayer_green_track = 0x7f080369;

    public static final int superplayer_ic_danmuku_off = 0x7f08036a;

    public static final int superplayer_ic_danmuku_on = 0x7f08036b;

    public static final int superplayer_ic_float_close = 0x7f08036c;

    public static final int superplayer_ic_light_max = 0x7f08036d;

    public static final int superplayer_ic_light_min = 0x7f08036e;

    public static final int superplayer_ic_play = 0x7f08036f;

    public static final int superplayer_ic_player_lock = 0x7f080370;

    public static final int superplayer_ic_player_unlock = 0x7f080371;

    public static final int superplayer_ic_replay = 0x7f080372;

    public static final int superplayer_ic_vod_cover_top = 0x7f080373;

    public static final int superplayer_ic_vod_fullscreen = 0x7f080374;

    public static final int superplayer_ic_vod_more_normal = 0x7f080375;

    public static final int superplayer_ic_vod_pause_normal = 0x7f080376;

    public static final int superplayer_ic_vod_play_normal = 0x7f080377;

    public static final int superplayer_ic_vod_snapshot_normal = 0x7f080378;

    public static final int superplayer_ic_vod_thumb = 0x7f080379;

    public static final int superplayer_ic_volume_max = 0x7f08037a;

    public static final int superplayer_ic_volume_min = 0x7f08037b;

    public static final int superplayer_layer_list_progress_bar = 0x7f08037c;

    public static final int superplayer_laylist_vod_video_progress = 0x7f08037d;

    public static final int superplayer_shape_round_bg = 0x7f08037e;

    public static final int superplayer_shape_vtt_text_bg = 0x7f08037f;

    public static final int superplayer_thumb = 0x7f080380;

    public static final int superplayer_top_shadow = 0x7f080381;

    public static final int superplayer_track = 0x7f080382;

    /**
     * test_custom_background (0x383) and test_level_drawable (0x384) occupy values like any other
     * entry, so every name sorting after them sits two higher than it would without them.
     */
    public static final int test_custom_background = 0x7f080383;

    public static final int test_level_drawable = 0x7f080384;

    public static final int text_cursor_shape = 0x7f080385;

    public static final int toast_shape = 0x7f080386;

    public static final int tooltip_frame_dark = 0x7f080387;

    public static final int tooltip_frame_light = 0x7f080388;

    public static final int umcsdk_check_image = 0x7f080389;

    public static final int umcsdk_dialog_loading = 0x7f08038a;

    public static final int umcsdk_exception_bg = 0x7f08038b;

    public static final int umcsdk_exception_icon = 0x7f08038c;

    public static final int umcsdk_get_smscode_btn_bg = 0x7f08038d;

    public static final int umcsdk_load_complete_w = 0x7f08038e;

    public static final int umcsdk_load_dot_white = 0x7f08038f;

    public static final int umcsdk_loading = 0x7f080390;

    public static final int umcsdk_login_btn_bg = 0x7f080391;

    public static final int umcsdk_login_btn_normal = 0x7f080392;

    public static final int umcsdk_login_btn_press = 0x7f080393;

    public static final int umcsdk_login_btn_unable = 0x7f080394;

    public static final int umcsdk_mobile_logo = 0x7f080395;

    public static final int umcsdk_return_bg = 0x7f080396;

    public static final int umcsdk_shape_input = 0x7f080397;

    public static final int umcsdk_sms_normal = 0x7f080398;

    public static final int umcsdk_sms_press = 0x7f080399;

    public static final int umcsdk_sms_unable = 0x7f08039a;

    public static final int umcsdk_toast_bg = 0x7f08039b;

    public static final int umcsdk_uncheck_image = 0x7f08039c;

    /**
     * utils_toast_bg (0x39d), toast_shape (0x386) and frm_toast_bg (0x1e6) are three separate
     * entries with unrelated values despite the shared word.
     */
    public static final int utils_toast_bg = 0x7f08039d;

    public static final int verify_code_public_background = 0x7f08039e;

    /**
     * video_more (0x39f) precedes video_more_pressed (0x3a0) as its prefix.
     */
    public static final int video_more = 0x7f08039f;

    public static final int video_more_pressed = 0x7f0803a0;

    public static final int video_stats_mic_open = 0x7f0803a1;

    public static final int video_stats_volume = 0x7f0803a2;

    public static final int video_stats_volume_bg = 0x7f0803a3;

    public static final int video_user_active = 0x7f0803a4;

    public static final int wbcf_arc_progress_bg = 0x7f0803a5;

    public static final int wbcf_button_bg = 0x7f0803a6;

    public static final int wbcf_button_bg_cancle = 0x7f0803a7;

    public static final int wbcf_button_bg_cancle_white = 0x7f0803a8;

    public static final int wbcf_checkbox_style = 0x7f0803a9;

    public static final int wbcf_dot_bg = 0x7f0803aa;

    public static final int wbcf_face_words_bg = 0x7f0803ab;

    public static final int wbcf_protocol_btn_checked = 0x7f0803ac;

    public static final int wbcf_protocol_btn_unchecked = 0x7f0803ad;

    public static final int wbcf_reading_num_gif = 0x7f0803ae;

    public static final int wbcf_round_corner_bg = 0x7f0803af;

    public static final int wbcf_round_corner_bg_cancel = 0x7f0803b0;

    public static final int wbcf_round_corner_bg_cancel_white = 0x7f0803b1;

    public static final int wbcf_round_corner_bg_press = 0x7f0803b2;

    public static final int weex_error = 0x7f0803b3;

    public static final int widget_float_action_button_bg = 0x7f0803b4;

    public static final int widget_float_button_close = 0x7f0803b5;

    public static final int widget_float_button_logo_bg = 0x7f0803b6;

    public static final int widget_float_button_right_bg = 0x7f0803b7;

    /**
     * The wpl_ entries fill 0x3b8 through wpl_tb_agree_blue at 0x3d0, in letter order.
     */
    public static final int wpl_blue_border = 0x7f0803b8;

    public static final int wpl_bt_agree_grey = 0x7f0803b9;

    public static final int wpl_bt_agree_grey_blue = 0x7f0803ba;

    public static final int wpl_corner_red = 0x7f0803bb;

    public static final int wpl_divider_12 = 0x7f0803bc;

    public static final int wpl_gray_border = 0x7f0803bd;

    public static final int wpl_login_btn_border = 0x7f0803be;

    public static final int wpl_message_top_item = 0x7f0803bf;

    public static final int wpl_mine_left_bottom = 0x7f0803c0;

    public static final int wpl_mine_left_top = 0x7f0803c1;

    public static final int wpl_notice_bg = 0x7f0803c2;

    public static final int wpl_password_border = 0x7f0803c3;

    public static final int wpl_point_red = 0x7f0803c4;

    public static final int wpl_portal_order_bg = 0x7f0803c5;

    public static final int wpl_round_greywhite_bg = 0x7f0803c6;

    public static final int wpl_round_popup_bg = 0x7f0803c7;

    public static final int wpl_round_transparent_bg = 0x7f0803c8;

    public static final int wpl_round_white_bg = 0x7f0803c9;

    public static final int wpl_shape_rectangle_blue = 0x7f0803ca;

    public static final int wpl_shape_rectangle_gray = 0x7f0803cb;

    public static final int wpl_shape_rectangle_gray_base_bg = 0x7f0803cc;

    public static final int wpl_shape_rectangle_white = 0x7f0803cd;

    public static final int wpl_status_activity_bg = 0x7f0803ce;

    public static final int wpl_tabbar_bg = 0x7f0803cf;

    public static final int wpl_tb_agree_blue = 0x7f0803d0;

    /**
     * The class ends at 0x7f0803d1, decimal 2131231697. Its low half 0x3d1 (977), minus the first
     * entry's 0x007 (7), plus one gives the 971 fields. 'z' sorts after every other leading
     * character used in these names.
     */
    public static final int zface_circle_bg = 0x7f0803d1;

    /**
     * The constructor is private and the class is final, so the type can be neither instantiated
     * nor extended. All access goes through the static fields, which need no instance, and nothing
     * in the class calls this constructor.
     */
    private R$drawable()
    {
    }
}
