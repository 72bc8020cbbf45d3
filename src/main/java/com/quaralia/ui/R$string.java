/*
 * Holds the integer identifiers that Android code uses to look up string resources, for example
 * through Context.getString or Resources.getString, so callers name a text by a checked constant
 * instead of a literal number. Each field is a static final int with a constant initializer, which
 * makes it a compile-time constant. javac therefore copies the value into every class that reads
 * it, and a class compiled against an older value keeps that value until it is rebuilt. The class
 * holds no other state and has no behaviour, so nothing needs to be called, or called in any
 * order, before a field is read.
 */
package com.quaralia.ui;

/**
 * Final, with only a private constructor, so it can be neither subclassed nor instantiated and
 * serves purely as a namespace for the constants. The fields span picker, action bar, download,
 * permission, scan, refresh, status and toast texts, but they are not grouped by feature. They run
 * in the order of their names, and the values rise strictly in that same order from the first
 * field to the last.
 */
public final class R$string {
    /**
     * The leading underscores compare lower than any lowercase letter, which is why this group
     * comes first. Its thirteen values, 2131820567 through 2131820579, are consecutive, so within
     * this run each field is exactly one above the one before it.
     */
    public static final int __picker_all_image = 2131820567;
    public static final int __picker_cancel = 2131820568;
    public static final int __picker_confirm_to_delete = 2131820569;
    public static final int __picker_delete = 2131820570;
    public static final int __picker_deleted_a_photo = 2131820571;
    public static final int __picker_done = 2131820572;
    public static final int __picker_done_with_count = 2131820573;
    public static final int __picker_image_count = 2131820574;
    public static final int __picker_image_index = 2131820575;
    public static final int __picker_over_max_count_tips = 2131820576;
    public static final int __picker_title = 2131820577;
    public static final int __picker_undo = 2131820578;
    public static final int __picker_yes = 2131820579;
    /**
     * Values are not contiguous across the class: this one is 2131820581 while the previous one is
     * 2131820579, a step of 2. No code may derive one identifier by adding an offset to another;
     * each has to be read by name. The same holds at every later jump, such as the step of 9 from
     * 2131820607 up to 2131820616 a few lines below.
     */
    public static final int abc_action_bar_home_description = 2131820581;
    public static final int abc_action_bar_up_description = 2131820582;
    public static final int abc_action_menu_overflow_description = 2131820583;
    public static final int abc_action_mode_done = 2131820584;
    public static final int abc_activity_chooser_view_see_all = 2131820585;
    public static final int abc_activitychooserview_choose_application = 2131820586;
    public static final int abc_capital_off = 2131820587;
    public static final int abc_capital_on = 2131820588;
    public static final int abc_menu_alt_shortcut_label = 2131820589;
    public static final int abc_menu_ctrl_shortcut_label = 2131820590;
    public static final int abc_menu_delete_shortcut_label = 2131820591;
    public static final int abc_menu_enter_shortcut_label = 2131820592;
    public static final int abc_menu_function_shortcut_label = 2131820593;
    public static final int abc_menu_meta_shortcut_label = 2131820594;
    public static final int abc_menu_shift_shortcut_label = 2131820595;
    public static final int abc_menu_space_shortcut_label = 2131820596;
    public static final int abc_menu_sym_shortcut_label = 2131820597;
    public static final int abc_prepend_shortcut_label = 2131820598;
    public static final int abc_search_hint = 2131820599;
    public static final int abc_searchview_description_clear = 2131820600;
    public static final int abc_searchview_description_query = 2131820601;
    public static final int abc_searchview_description_search = 2131820602;
    public static final int abc_searchview_description_submit = 2131820603;
    public static final int abc_searchview_description_voice = 2131820604;
    public static final int abc_shareactionprovider_share_with = 2131820605;
    public static final int abc_shareactionprovider_share_with_application = 2131820606;
    public static final int abc_toolbar_collapse_description = 2131820607;
    public static final int about_skip_browser = 2131820616;
    /**
     * Like every field here, aes_iv and aes_key hold only resource identifiers, not the text of
     * those resources. The string itself is obtained at run time by passing the identifier to a
     * resource lookup such as Resources.getString. Their values, 2131820625 and 2131820626, happen
     * to be adjacent, but callers should not rely on that adjacency.
     */
    public static final int aes_iv = 2131820625;
    public static final int aes_key = 2131820626;
    public static final int album = 2131820629;
    /**
     * Every value in this class lies between 2131820567 and 2131822465, so each fits in a positive
     * int, with 15661182 to spare below Integer.MAX_VALUE (2147483647). None is 0, which Android
     * resource lookups treat as "no resource", so no field here can be confused with an unset
     * identifier.
     */
    public static final int app_key = 2131820697;
    public static final int app_name = 2131820698;
    public static final int appbar_scrolling_view_behavior = 2131820702;
    /**
     * The appboot_ fields are not contiguous: appboot_continue is 2131820704 and appboot_desc is
     * 2131820706. The run from 2131820703 to 2131820715 therefore holds twelve fields spread
     * across thirteen values.
     */
    public static final int appboot_check_json_url = 2131820703;
    public static final int appboot_continue = 2131820704;
    public static final int appboot_desc = 2131820706;
    public static final int appboot_exit_app = 2131820707;
    public static final int appboot_load_fail = 2131820708;
    public static final int appboot_loading = 2131820709;
    public static final int appboot_middle_part_json = 2131820710;
    public static final int appboot_no_browser = 2131820711;
    public static final int appboot_reset = 2131820712;
    public static final int appboot_select_browser = 2131820713;
    public static final int appboot_update_app = 2131820714;
    public static final int appboot_update_json_url = 2131820715;
    public static final int attribute = 2131820716;
    public static final int base_version = 2131820719;
    public static final int bottom_sheet_behavior = 2131820732;
    public static final int bottomsheet_action_expand_halfway = 2131820733;
    /**
     * A large jump occurs here: cancel is 2131820957, which is 224 above
     * bottomsheet_action_expand_halfway at 2131820733. Spacing between neighbouring names varies
     * widely and carries no meaning that callers can use.
     */
    public static final int cancel = 2131820957;
    public static final int character_counter_content_description = 2131820993;
    public static final int character_counter_overflowed_content_description = 2131820994;
    public static final int character_counter_pattern = 2131820995;
    public static final int chip_text = 2131821000;
    public static final int clear = 2131821030;
    public static final int clear_text_end_icon_content_description = 2131821032;
    public static final int close = 2131821033;
    public static final int confirm = 2131821044;
    public static final int contact_offline = 2131821097;
    public static final int contact_user_top = 2131821118;
    public static final int continu = 2131821122;
    public static final int copy = 2131821123;
    public static final int copy_success = 2131821124;
    public static final int create_gesture_confirm_correct = 2131821127;
    public static final int create_gesture_confirm_error = 2131821128;
    public static final int create_gesture_correct = 2131821129;
    public static final int create_gesture_default = 2131821130;
    public static final int create_gesture_less_error = 2131821131;
    public static final int create_gesture_reset = 2131821132;
    public static final int create_gesture_title = 2131821133;
    /**
     * Because these are compile-time constants, they can serve as case labels in a switch over a
     * resource identifier. Two fields with equal values would make such a switch fail to compile.
     * In this class every value is distinct, since each is strictly greater than the one before
     * it.
     */
    public static final int date_format = 2131821136;
    public static final int define_roundedimageview = 2131821137;
    public static final int delete = 2131821138;
    public static final int dialog_cancel = 2131821147;
    public static final int dialog_edit_password = 2131821148;
    public static final int dialog_edit_sure = 2131821149;
    public static final int dialog_edit_tip = 2131821150;
    public static final int dialog_go_setting = 2131821151;
    public static final int download_complete = 2131821152;
    public static final int download_error = 2131821155;
    public static final int download_pause = 2131821159;
    public static final int download_pending = 2131821161;
    public static final int download_progress = 2131821164;
    public static final int download_retry = 2131821165;
    public static final int download_start = 2131821166;
    public static final int download_status = 2131821167;
    public static final int download_title = 2131821168;
    public static final int download_warn = 2131821169;
    /**
     * edit is 2131821337, which is 168 above download_warn at 2131821169. As elsewhere, ordering
     * by value matches ordering by name, so sorting these fields by either key gives the same
     * sequence.
     */
    public static final int edit = 2131821337;
    public static final int enable_shot_screen = 2131821349;
    public static final int enable_slid_close = 2131821350;
    public static final int enable_verify_restart_app = 2131821351;
    public static final int error_details = 2131821402;
    public static final int error_icon_content_description = 2131821404;
    public static final int error_message = 2131821406;
    public static final int exposed_dropdown_menu_content_description = 2131821419;
    public static final int fab_transformation_scrim_behavior = 2131821420;
    public static final int fab_transformation_sheet_behavior = 2131821421;
    public static final int file_app = 2131821431;
    public static final int file_choose_empty = 2131821432;
    public static final int file_clear = 2131821433;
    public static final int file_folder_create_fail = 2131821437;
    public static final int file_local = 2131821439;
    public static final int file_name = 2131821440;
    public static final int file_no_sdcard = 2131821441;
    public static final int file_not_found = 2131821442;
    public static final int file_open_fail = 2131821443;
    public static final int file_phone = 2131821445;
    public static final int file_sdcard = 2131821447;
    public static final int file_selected = 2131821448;
    public static final int file_selected_title = 2131821449;
    public static final int file_sort = 2131821451;
    public static final int file_too_large = 2131821452;
    public static final int file_view = 2131821453;
    public static final int finger_error = 2131821455;
    public static final int finger_relogin = 2131821457;
    public static final int finger_success = 2131821458;
    public static final int finish = 2131821459;
    public static final int frm_encrypt_error = 2131821466;
    public static final int frm_permission_description = 2131821467;
    public static final int frm_permission_title = 2131821468;
    public static final int frm_pull_down_to_refresh = 2131821469;
    public static final int frm_refresh_end = 2131821470;
    public static final int frm_refreshing = 2131821471;
    public static final int frm_release_to_refresh = 2131821472;
    public static final int gesture_changeuser = 2131821473;
    public static final int gesture_changge_user = 2131821474;
    public static final int gesture_confirm_changge_user = 2131821476;
    public static final int gesture_correct = 2131821477;
    public static final int gesture_default = 2131821478;
    public static final int gesture_error = 2131821479;
    public static final int gesture_error_relogin = 2131821480;
    public static final int gesture_forget_gesture = 2131821481;
    public static final int gesture_relogin = 2131821482;
    public static final int hide_bottom_view_on_scroll_behavior = 2131821489;
    public static final int icon_content_description = 2131821499;
    public static final int input_verify_code = 2131821509;
    public static final int item_view_role_description = 2131821512;
    /**
     * keyboard_key1 through keyboard_key5 are consecutive, 2131821514 to 2131821518, but the code
     * links the digit in each name to nothing, so none can be built from a base plus an index.
     * Each must still be referenced by its own name.
     */
    public static final int keyboard_key1 = 2131821514;
    public static final int keyboard_key2 = 2131821515;
    public static final int keyboard_key3 = 2131821516;
    public static final int keyboard_key4 = 2131821517;
    public static final int keyboard_key5 = 2131821518;
    public static final int library_roundedimageview_author = 2131821519;
    public static final int library_roundedimageview_authorWebsite = 2131821520;
    public static final int library_roundedimageview_isOpenSource = 2131821521;
    public static final int library_roundedimageview_libraryDescription = 2131821522;
    public static final int library_roundedimageview_libraryName = 2131821523;
    public static final int library_roundedimageview_libraryVersion = 2131821524;
    public static final int library_roundedimageview_libraryWebsite = 2131821525;
    public static final int library_roundedimageview_licenseId = 2131821526;
    public static final int library_roundedimageview_repositoryLink = 2131821527;
    public static final int loading = 2131821529;
    public static final int login_expired = 2131821535;
    /**
     * mLabelTextSize sits between login_expired and manage because an uppercase L compares lower
     * than a lowercase a. Its value, 2131821562, likewise falls between 2131821535 and 2131821571,
     * so the ascending sequence holds despite the mixed-case name.
     */
    public static final int mLabelTextSize = 2131821562;
    public static final int manage = 2131821571;
    public static final int material_clock_display_divider = 2131821573;
    public static final int material_clock_toggle_content_description = 2131821574;
    public static final int material_hour_selection = 2131821575;
    public static final int material_hour_suffix = 2131821576;
    public static final int material_minute_selection = 2131821577;
    public static final int material_minute_suffix = 2131821578;
    public static final int material_slider_range_end = 2131821579;
    public static final int material_slider_range_start = 2131821580;
    public static final int material_timepicker_am = 2131821581;
    public static final int material_timepicker_clock_mode_description = 2131821582;
    public static final int material_timepicker_hour = 2131821583;
    public static final int material_timepicker_minute = 2131821584;
    public static final int material_timepicker_pm = 2131821585;
    public static final int material_timepicker_select_time = 2131821586;
    public static final int material_timepicker_text_input_mode_description = 2131821587;
    public static final int message_new = 2131821591;
    public static final int message_show = 2131821592;
    public static final int more = 2131821653;
    /**
     * The mtrl_ fields run without a gap from 2131821689 to 2131821723, thirty-five consecutive
     * values. multiple_title continues the same run at 2131821724.
     */
    public static final int mtrl_badge_numberless_content_description = 2131821689;
    public static final int mtrl_chip_close_icon_content_description = 2131821690;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131821691;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131821692;
    public static final int mtrl_picker_a11y_next_month = 2131821693;
    public static final int mtrl_picker_a11y_prev_month = 2131821694;
    public static final int mtrl_picker_announce_current_selection = 2131821695;
    public static final int mtrl_picker_cancel = 2131821696;
    public static final int mtrl_picker_confirm = 2131821697;
    public static final int mtrl_picker_date_header_selected = 2131821698;
    public static final int mtrl_picker_date_header_title = 2131821699;
    public static final int mtrl_picker_date_header_unselected = 2131821700;
    public static final int mtrl_picker_day_of_week_column_header = 2131821701;
    public static final int mtrl_picker_invalid_format = 2131821702;
    public static final int mtrl_picker_invalid_format_example = 2131821703;
    public static final int mtrl_picker_invalid_format_use = 2131821704;
    public static final int mtrl_picker_invalid_range = 2131821705;
    public static final int mtrl_picker_navigate_to_year_description = 2131821706;
    public static final int mtrl_picker_out_of_range = 2131821707;
    public static final int mtrl_picker_range_header_only_end_selected = 2131821708;
    public static final int mtrl_picker_range_header_only_start_selected = 2131821709;
    public static final int mtrl_picker_range_header_selected = 2131821710;
    public static final int mtrl_picker_range_header_title = 2131821711;
    public static final int mtrl_picker_range_header_unselected = 2131821712;
    public static final int mtrl_picker_save = 2131821713;
    public static final int mtrl_picker_text_input_date_hint = 2131821714;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131821715;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131821716;
    public static final int mtrl_picker_text_input_day_abbr = 2131821717;
    public static final int mtrl_picker_text_input_month_abbr = 2131821718;
    public static final int mtrl_picker_text_input_year_abbr = 2131821719;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131821720;
    public static final int mtrl_picker_toggle_to_day_selection = 2131821721;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131821722;
    public static final int mtrl_picker_toggle_to_year_selection = 2131821723;
    public static final int multiple_title = 2131821724;
    public static final int myfile_empty = 2131821730;
    public static final int password_toggle_content_description = 2131821849;
    public static final int path_password_eye = 2131821850;
    public static final int path_password_eye_mask_strike_through = 2131821851;
    public static final int path_password_eye_mask_visible = 2131821852;
    public static final int path_password_strike_through = 2131821853;
    /**
     * The permission_ run from 2131821858 to 2131821883 holds twenty-five fields across twenty-six
     * values. Its single step of 2 lies between permission_phone_description at 2131821875 and
     * permission_remind_content at 2131821877.
     */
    public static final int permission_audio = 2131821858;
    public static final int permission_audio_description = 2131821859;
    public static final int permission_camera = 2131821860;
    public static final int permission_camera_description = 2131821861;
    public static final int permission_contact_description = 2131821862;
    public static final int permission_contacts = 2131821863;
    public static final int permission_dialog_info = 2131821864;
    public static final int permission_dialog_title = 2131821865;
    public static final int permission_fun_screenshot = 2131821866;
    public static final int permission_goset = 2131821867;
    public static final int permission_image = 2131821868;
    public static final int permission_image_description = 2131821869;
    public static final int permission_location = 2131821870;
    public static final int permission_location_description = 2131821871;
    public static final int permission_microphone = 2131821872;
    public static final int permission_microphone_description = 2131821873;
    public static final int permission_phone = 2131821874;
    public static final int permission_phone_description = 2131821875;
    public static final int permission_remind_content = 2131821877;
    public static final int permission_request = 2131821878;
    public static final int permission_sms = 2131821879;
    public static final int permission_sms_description = 2131821880;
    public static final int permission_storage = 2131821881;
    public static final int permission_storage_description = 2131821882;
    public static final int permission_video_description = 2131821883;
    public static final int pick_date = 2131821902;
    public static final int pick_file = 2131821903;
    public static final int pick_sim = 2131821904;
    public static final int pick_time = 2131821905;
    public static final int platform = 2131821907;
    public static final int platform_url = 2131821909;
    public static final int prompt = 2131821916;
    public static final int pull_to_refresh_pull_label = 2131821919;
    public static final int pull_to_refresh_refreshing_label = 2131821920;
    public static final int pull_to_refresh_release_label = 2131821921;
    public static final int qmui_tool_fixellipsize = 2131821941;
    public static final int record_cancel = 2131821945;
    public static final int record_click = 2131821946;
    public static final int record_end = 2131821947;
    public static final int record_video = 2131821948;
    public static final int refresh_graphic = 2131821949;
    public static final int safe_input_enable = 2131821953;
    public static final int safe_keyboard = 2131821954;
    public static final int save = 2131821956;
    /**
     * The scan_ and scankit_ entries form one block from 2131821958 to 2131821978 with every step
     * equal to one. scan_title at 2131821966 is followed directly by scankit_confirm at 2131821967
     * even though the prefixes differ, because the values follow name order, not feature grouping.
     */
    public static final int scan_camera_error = 2131821958;
    public static final int scan_describe = 2131821959;
    public static final int scan_describe_new = 2131821960;
    public static final int scan_error = 2131821961;
    public static final int scan_history = 2131821962;
    public static final int scan_history_title = 2131821963;
    public static final int scan_mutil = 2131821964;
    public static final int scan_tips = 2131821965;
    public static final int scan_title = 2131821966;
    public static final int scankit_confirm = 2131821967;
    public static final int scankit_light = 2131821968;
    public static final int scankit_light_off = 2131821969;
    public static final int scankit_no_code_tip = 2131821970;
    public static final int scankit_scan_tip = 2131821971;
    public static final int scankit_talkback_back = 2131821972;
    public static final int scankit_talkback_photo = 2131821973;
    public static final int scankit_title = 2131821974;
    public static final int scankit_title_all = 2131821975;
    public static final int scankit_title_all_level_two = 2131821976;
    public static final int scankit_title_qr = 2131821977;
    public static final int scankit_title_qr_level_two = 2131821978;
    public static final int search = 2131821979;
    public static final int search_content_type = 2131821988;
    public static final int search_hint = 2131821990;
    public static final int search_history_text = 2131821991;
    public static final int search_limit = 2131821994;
    public static final int search_menu_title = 2131821995;
    public static final int search_no_result = 2131821998;
    public static final int security_type = 2131822002;
    public static final int send = 2131822005;
    public static final int shoot_quit = 2131822070;
    public static final int shoot_time_short = 2131822071;
    public static final int shoot_toast_permission = 2131822072;
    public static final int shoot_video_permission_content = 2131822073;
    public static final int single_title = 2131822089;
    public static final int sm2_key = 2131822090;
    public static final int sm4_iv = 2131822091;
    public static final int sm4_key = 2131822092;
    /**
     * The srl_ entries are seventeen consecutive values, 2131822110 through 2131822126, with no
     * step larger than one.
     */
    public static final int srl_component_falsify = 2131822110;
    public static final int srl_content_empty = 2131822111;
    public static final int srl_footer_failed = 2131822112;
    public static final int srl_footer_finish = 2131822113;
    public static final int srl_footer_loading = 2131822114;
    public static final int srl_footer_nothing = 2131822115;
    public static final int srl_footer_pulling = 2131822116;
    public static final int srl_footer_refreshing = 2131822117;
    public static final int srl_footer_release = 2131822118;
    public static final int srl_header_failed = 2131822119;
    public static final int srl_header_finish = 2131822120;
    public static final int srl_header_loading = 2131822121;
    public static final int srl_header_pulling = 2131822122;
    public static final int srl_header_refreshing = 2131822123;
    public static final int srl_header_release = 2131822124;
    public static final int srl_header_secondary = 2131822125;
    public static final int srl_header_update = 2131822126;
    public static final int sso_expires_margin = 2131822128;
    public static final int status_bar_notification_info_overflow = 2131822130;
    public static final int status_data_error = 2131822132;
    public static final int status_hide_error = 2131822133;
    public static final int status_network_error = 2131822134;
    public static final int status_network_error_reload_tip = 2131822135;
    public static final int status_page_error = 2131822139;
    public static final int status_page_error_reload_tip = 2131822140;
    public static final int status_page_refresh = 2131822142;
    public static final int status_page_reload = 2131822143;
    public static final int status_plugin_error = 2131822144;
    public static final int status_request_error = 2131822145;
    public static final int status_return_error = 2131822146;
    public static final int status_server_error = 2131822147;
    public static final int status_server_error_reload_tip = 2131822148;
    public static final int status_server_timeout = 2131822149;
    public static final int status_server_timeout_reload_tip = 2131822150;
    public static final int status_sever_error = 2131822151;
    public static final int status_show_error = 2131822152;
    public static final int status_split_sign = 2131822153;
    public static final int submit = 2131822154;
    public static final int take_photo = 2131822174;
    /**
     * The toast_ entries are fourteen consecutive values, 2131822178 through 2131822191. The step
     * of 8 that follows, to ui_417_message at 2131822199, is another reason never to compute a
     * neighbour's identifier.
     */
    public static final int toast_data_get_error = 2131822178;
    public static final int toast_data_parse_error = 2131822179;
    public static final int toast_gps_not_open = 2131822180;
    public static final int toast_location_fail = 2131822181;
    public static final int toast_no_album = 2131822182;
    public static final int toast_no_permission = 2131822183;
    public static final int toast_operation_fail = 2131822184;
    public static final int toast_out_of_memory = 2131822185;
    public static final int toast_pwd_wrong = 2131822186;
    public static final int toast_save_fail = 2131822187;
    public static final int toast_save_success = 2131822188;
    public static final int toast_serverdata_format_error = 2131822189;
    public static final int toast_sever_error = 2131822190;
    public static final int toast_submit_error = 2131822191;
    public static final int ui_417_message = 2131822199;
    public static final int ui_417_title = 2131822200;
    public static final int unknown = 2131822249;
    public static final int unsafe_input_tip = 2131822250;
    public static final int update_now = 2131822252;
    public static final int video_shoot_time = 2131822282;
    public static final int videotape_start = 2131822283;
    public static final int warn = 2131822284;
    /**
     * The last and largest value, 2131822465, is 181 above warn at 2131822284. It is still 194687
     * below the smallest identifier in R$xml, 2132017152, so the string identifiers and the xml
     * identifiers do not overlap.
     */
    public static final int wrong_verify_code = 2131822465;


    /**
     * Private, so no instance can be created from outside. All members are static and an instance
     * would carry no state, and nothing inside the class calls this constructor.
     */
    private R$string() {
    }

}
