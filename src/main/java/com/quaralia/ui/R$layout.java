/*
 * Holds named int constants for layout entries, in a class that is never instantiated, so callers
 * read each value statically as R$layout.name. Every value shares the high half 0x7f0c and differs
 * only in its low 16 bits, which rise from 0x0000 to 0x018d in declaration order. Each field is a
 * compile-time constant, so Java copies its value into any class that refers to it when that class
 * is compiled; changing a number here does not reach such a class until it is recompiled as well.
 */
package com.quaralia.ui;

/**
 * Final, with only a private constructor, so its 227 constants are reached only through the class
 * name. In declaration order the names ascend by character code and the values ascend strictly. An
 * underscore sorts before letters, which is why the __picker_ names come first. A new name's
 * alphabetical place therefore shows which neighbouring values bracket it.
 */
public final class R$layout {
  /**
   * Lowest value in the class, low half 0x0000. From here the entries run without a gap up to
   * 0x7f0c0023: 36 constants in a row, each exactly one above the one before it.
   */
  public static final int __picker_activity_photo_pager = 0x7f0c0000;

  public static final int __picker_activity_photo_picker = 0x7f0c0001;

  public static final int __picker_fragment_photo_picker = 0x7f0c0002;

  public static final int __picker_item_directory = 0x7f0c0003;

  public static final int __picker_item_photo = 0x7f0c0004;

  public static final int __picker_picker_fragment_image_pager = 0x7f0c0005;

  public static final int __picker_picker_item_pager = 0x7f0c0006;

  public static final int __picker_toolbar = 0x7f0c0007;

  /**
   * The abc_ entries continue that unbroken run from 0x7f0c0008 through 0x7f0c0023. Every low
   * value in that span is taken, so none of them is free for another name in this block.
   */
  public static final int abc_action_bar_title_item = 0x7f0c0008;

  public static final int abc_action_bar_up_container = 0x7f0c0009;

  public static final int abc_action_menu_item_layout = 0x7f0c000a;

  public static final int abc_action_menu_layout = 0x7f0c000b;

  public static final int abc_action_mode_bar = 0x7f0c000c;

  public static final int abc_action_mode_close_item_material = 0x7f0c000d;

  public static final int abc_activity_chooser_view = 0x7f0c000e;

  public static final int abc_activity_chooser_view_list_item = 0x7f0c000f;

  public static final int abc_alert_dialog_button_bar_material = 0x7f0c0010;

  public static final int abc_alert_dialog_material = 0x7f0c0011;

  public static final int abc_alert_dialog_title_material = 0x7f0c0012;

  public static final int abc_cascading_menu_item_layout = 0x7f0c0013;

  public static final int abc_dialog_title_material = 0x7f0c0014;

  public static final int abc_expanded_menu_layout = 0x7f0c0015;

  public static final int abc_list_menu_item_checkbox = 0x7f0c0016;

  public static final int abc_list_menu_item_icon = 0x7f0c0017;

  public static final int abc_list_menu_item_layout = 0x7f0c0018;

  public static final int abc_list_menu_item_radio = 0x7f0c0019;

  public static final int abc_popup_menu_header_item_layout = 0x7f0c001a;

  public static final int abc_popup_menu_item_layout = 0x7f0c001b;

  /**
   * The abc_screen_ names sort by their next characters, content, simple, simple_overlay and then
   * toolbar, and their values 0x001c through 0x001f follow the same order.
   */
  public static final int abc_screen_content_include = 0x7f0c001c;

  public static final int abc_screen_simple = 0x7f0c001d;

  public static final int abc_screen_simple_overlay_action_mode = 0x7f0c001e;

  public static final int abc_screen_toolbar = 0x7f0c001f;

  public static final int abc_search_dropdown_item_icons_2line = 0x7f0c0020;

  public static final int abc_search_view = 0x7f0c0021;

  public static final int abc_select_dialog_material = 0x7f0c0022;

  public static final int abc_tooltip = 0x7f0c0023;

  /**
   * The run breaks here: 0x7f0c0024 is skipped, and no field in this class holds it.
   */
  public static final int activity_app_boot = 0x7f0c0025;

  public static final int activity_custom_capter = 0x7f0c0026;

  public static final int activity_custom_mutil_capture = 0x7f0c0027;

  /**
   * Jumps from 0x0027 to 0x0030, leaving the eight values 0x0028 through 0x002f unused in this
   * class.
   */
  public static final int activity_web_app_boot = 0x7f0c0030;

  /**
   * Another jump, from 0x0030 to 0x0060, leaves 47 values unused. custom_dialog and customdialog
   * are separate names with distinct values, 0x0060 and 0x0062, so code that uses one does not get
   * the other.
   */
  public static final int custom_dialog = 0x7f0c0060;

  public static final int customdialog = 0x7f0c0062;

  /**
   * The design_ entries fill 0x0063 through 0x0071 with no gap, 15 values. With customdialog just
   * before them, that makes 16 consecutive values.
   */
  public static final int design_bottom_navigation_item = 0x7f0c0063;

  public static final int design_bottom_sheet_dialog = 0x7f0c0064;

  public static final int design_layout_snackbar = 0x7f0c0065;

  public static final int design_layout_snackbar_include = 0x7f0c0066;

  public static final int design_layout_tab_icon = 0x7f0c0067;

  public static final int design_layout_tab_text = 0x7f0c0068;

  public static final int design_menu_item_action_area = 0x7f0c0069;

  public static final int design_navigation_item = 0x7f0c006a;

  public static final int design_navigation_item_header = 0x7f0c006b;

  public static final int design_navigation_item_separator = 0x7f0c006c;

  public static final int design_navigation_item_subheader = 0x7f0c006d;

  public static final int design_navigation_menu = 0x7f0c006e;

  public static final int design_navigation_menu_item = 0x7f0c006f;

  public static final int design_text_input_end_icon = 0x7f0c0070;

  public static final int design_text_input_start_icon = 0x7f0c0071;

  /**
   * dialog_loading sits alone at 0x0073, with 0x0072 skipped before it, and the next field is 66
   * higher, at 0x00b5.
   */
  public static final int dialog_loading = 0x7f0c0073;

  /**
   * The frm_ block is the largest here. It has 40 values from 0x00b5 to 0x00dc, then one unused
   * value, then 27 more from 0x00de to 0x00f8: 67 constants in all, ordered by name just like the
   * rest.
   */
  public static final int frm_alert_dialog = 0x7f0c00b5;

  public static final int frm_arc_popup_layout = 0x7f0c00b6;

  public static final int frm_banner_adapter_simple_guide = 0x7f0c00b7;

  public static final int frm_banner_adapter_simple_image = 0x7f0c00b8;

  public static final int frm_banner_adapter_simple_text = 0x7f0c00b9;

  public static final int frm_base = 0x7f0c00ba;

  public static final int frm_base_control = 0x7f0c00bb;

  public static final int frm_bottom_prompt_dialog = 0x7f0c00bc;

  public static final int frm_card_actions_widget_hori = 0x7f0c00bd;

  public static final int frm_card_actions_widget_veri = 0x7f0c00be;

  public static final int frm_card_flat_view = 0x7f0c00bf;

  public static final int frm_card_float_view = 0x7f0c00c0;

  public static final int frm_card_grid_item = 0x7f0c00c1;

  public static final int frm_cardview_v8 = 0x7f0c00c2;

  public static final int frm_common_search_activity = 0x7f0c00c3;

  public static final int frm_create_gesture_activity = 0x7f0c00c4;

  public static final int frm_dialog = 0x7f0c00c5;

  public static final int frm_edit_dialog = 0x7f0c00c6;

  public static final int frm_edit_picture_activity = 0x7f0c00c7;

  public static final int frm_edit_picture_sign = 0x7f0c00c8;

  public static final int frm_epth5_nav_right_view = 0x7f0c00c9;

  public static final int frm_filechoose_app_adapter = 0x7f0c00ca;

  public static final int frm_filechoose_app_fragment = 0x7f0c00cb;

  public static final int frm_filechoose_local_fragment = 0x7f0c00cc;

  public static final int frm_filechoose_selected_layout = 0x7f0c00cd;

  public static final int frm_finger_login_activity = 0x7f0c00ce;

  public static final int frm_gesture_login_activity = 0x7f0c00cf;

  public static final int frm_graphic_verification_code_dialog = 0x7f0c00d0;

  public static final int frm_gridpoplayout = 0x7f0c00d1;

  public static final int frm_image_dialog = 0x7f0c00d2;

  public static final int frm_imagetext_dialog = 0x7f0c00d3;

  public static final int frm_keyboard_containor_layout = 0x7f0c00d4;

  public static final int frm_keyboard_preview_layout = 0x7f0c00d5;

  public static final int frm_list_activity = 0x7f0c00d6;

  public static final int frm_list_pop_adapter = 0x7f0c00d7;

  public static final int frm_loading_dialog = 0x7f0c00d8;

  public static final int frm_localfilechoose_activity = 0x7f0c00d9;

  public static final int frm_localfilelist_activity = 0x7f0c00da;

  public static final int frm_localfilelist_adapter = 0x7f0c00db;

  public static final int frm_localfilelist_adapter1 = 0x7f0c00dc;

  /**
   * This entry and frm_localfilelist_adapter1 at 0x00dc straddle 0x00dd, the only unused value
   * inside the frm_ block.
   */
  public static final int frm_movie_recorder_view = 0x7f0c00de;

  public static final int frm_nb_style1 = 0x7f0c00df;

  public static final int frm_nb_style2 = 0x7f0c00e0;

  public static final int frm_password_dialog = 0x7f0c00e1;

  public static final int frm_permission_holder = 0x7f0c00e2;

  public static final int frm_popup = 0x7f0c00e3;

  public static final int frm_popup_actionsheet_menu = 0x7f0c00e4;

  public static final int frm_popup_singlechoicesheet_item = 0x7f0c00e5;

  public static final int frm_popup_singlechoicesheet_menu = 0x7f0c00e6;

  public static final int frm_preview_activity = 0x7f0c00e7;

  public static final int frm_preview_item_pager = 0x7f0c00e8;

  public static final int frm_progress_dialog = 0x7f0c00e9;

  public static final int frm_progress_hud = 0x7f0c00ea;

  public static final int frm_prompt = 0x7f0c00eb;

  public static final int frm_record_dialog = 0x7f0c00ec;

  public static final int frm_refresh_header = 0x7f0c00ed;

  public static final int frm_scan_activity = 0x7f0c00ee;

  public static final int frm_search_record_view = 0x7f0c00ef;

  public static final int frm_searchbar = 0x7f0c00f0;

  public static final int frm_select_adapter = 0x7f0c00f1;

  public static final int frm_sendto_layout = 0x7f0c00f2;

  public static final int frm_shoot_activity = 0x7f0c00f3;

  public static final int frm_simple_adapter = 0x7f0c00f4;

  public static final int frm_status = 0x7f0c00f5;

  public static final int frm_status_viewstub = 0x7f0c00f6;

  public static final int frm_switch_set_activity = 0x7f0c00f7;

  public static final int frm_toolbar = 0x7f0c00f8;

  /**
   * These two entries stand apart from their neighbours. Ten values are unused before 0x0103, nine
   * lie between 0x0103 and 0x010d, and two more come before 0x0110.
   */
  public static final int layout_custom_snackbar = 0x7f0c0103;

  public static final int layout_toast_snackbar = 0x7f0c010d;

  /**
   * The material_ entries run from 0x0110 through 0x011d, 14 in a row. Then seven values, 0x011e
   * through 0x0124, are skipped before the mtrl_ block.
   */
  public static final int material_chip_input_combo = 0x7f0c0110;

  public static final int material_clock_display = 0x7f0c0111;

  public static final int material_clock_display_divider = 0x7f0c0112;

  public static final int material_clock_period_toggle = 0x7f0c0113;

  public static final int material_clock_period_toggle_land = 0x7f0c0114;

  public static final int material_clockface_textview = 0x7f0c0115;

  public static final int material_clockface_view = 0x7f0c0116;

  public static final int material_radial_view_group = 0x7f0c0117;

  public static final int material_textinput_timepicker = 0x7f0c0118;

  public static final int material_time_chip = 0x7f0c0119;

  public static final int material_time_input = 0x7f0c011a;

  public static final int material_timepicker = 0x7f0c011b;

  public static final int material_timepicker_dialog = 0x7f0c011c;

  public static final int material_timepicker_textinput_display = 0x7f0c011d;

  /**
   * The mtrl_ entries form 28 consecutive values, 0x0125 through 0x0140, covering the alert,
   * calendar, snackbar and picker names in character order.
   */
  public static final int mtrl_alert_dialog = 0x7f0c0125;

  public static final int mtrl_alert_dialog_actions = 0x7f0c0126;

  public static final int mtrl_alert_dialog_title = 0x7f0c0127;

  public static final int mtrl_alert_select_dialog_item = 0x7f0c0128;

  public static final int mtrl_alert_select_dialog_multichoice = 0x7f0c0129;

  public static final int mtrl_alert_select_dialog_singlechoice = 0x7f0c012a;

  public static final int mtrl_calendar_day = 0x7f0c012b;

  public static final int mtrl_calendar_day_of_week = 0x7f0c012c;

  public static final int mtrl_calendar_days_of_week = 0x7f0c012d;

  public static final int mtrl_calendar_horizontal = 0x7f0c012e;

  public static final int mtrl_calendar_month = 0x7f0c012f;

  public static final int mtrl_calendar_month_labeled = 0x7f0c0130;

  public static final int mtrl_calendar_month_navigation = 0x7f0c0131;

  public static final int mtrl_calendar_months = 0x7f0c0132;

  public static final int mtrl_calendar_vertical = 0x7f0c0133;

  public static final int mtrl_calendar_year = 0x7f0c0134;

  public static final int mtrl_layout_snackbar = 0x7f0c0135;

  public static final int mtrl_layout_snackbar_include = 0x7f0c0136;

  public static final int mtrl_picker_actions = 0x7f0c0137;

  public static final int mtrl_picker_dialog = 0x7f0c0138;

  public static final int mtrl_picker_fullscreen = 0x7f0c0139;

  public static final int mtrl_picker_header_dialog = 0x7f0c013a;

  public static final int mtrl_picker_header_fullscreen = 0x7f0c013b;

  public static final int mtrl_picker_header_selection_text = 0x7f0c013c;

  public static final int mtrl_picker_header_title_text = 0x7f0c013d;

  public static final int mtrl_picker_header_toggle = 0x7f0c013e;

  public static final int mtrl_picker_text_input_date = 0x7f0c013f;

  public static final int mtrl_picker_text_input_date_range = 0x7f0c0140;

  /**
   * The notification_ entries take 15 consecutive values from 0x0143 to 0x0151, with two unused
   * values on each side of the block.
   */
  public static final int notification_action = 0x7f0c0143;

  public static final int notification_action_tombstone = 0x7f0c0144;

  public static final int notification_media_action = 0x7f0c0145;

  public static final int notification_media_cancel_action = 0x7f0c0146;

  public static final int notification_template_big_media = 0x7f0c0147;

  public static final int notification_template_big_media_custom = 0x7f0c0148;

  public static final int notification_template_big_media_narrow = 0x7f0c0149;

  public static final int notification_template_big_media_narrow_custom = 0x7f0c014a;

  public static final int notification_template_custom_big = 0x7f0c014b;

  public static final int notification_template_icon_group = 0x7f0c014c;

  public static final int notification_template_lines_media = 0x7f0c014d;

  public static final int notification_template_media = 0x7f0c014e;

  public static final int notification_template_media_custom = 0x7f0c014f;

  public static final int notification_template_part_chronometer = 0x7f0c0150;

  public static final int notification_template_part_time = 0x7f0c0151;

  /**
   * From 0x0154 to 0x0169 the values are consecutive across the pull_, qmui_ and scankit_
   * prefixes. Then 0x016a and 0x016b are skipped before select_dialog_item_material.
   */
  public static final int pull_to_refresh_header_horizontal = 0x7f0c0154;

  public static final int pull_to_refresh_header_vertical = 0x7f0c0155;

  public static final int qmui_bottom_sheet_grid = 0x7f0c0156;

  public static final int qmui_bottom_sheet_grid_item = 0x7f0c0157;

  public static final int qmui_bottom_sheet_grid_item_subscript = 0x7f0c0158;

  public static final int qmui_bottom_sheet_list = 0x7f0c0159;

  public static final int qmui_bottom_sheet_list_item = 0x7f0c015a;

  public static final int qmui_bottom_sheet_list_item_mark = 0x7f0c015b;

  public static final int qmui_common_list_item = 0x7f0c015c;

  public static final int qmui_common_list_item_tip_new_layout = 0x7f0c015d;

  public static final int qmui_dialog_layout = 0x7f0c015e;

  public static final int qmui_empty_view = 0x7f0c015f;

  public static final int qmui_group_list_section_layout = 0x7f0c0160;

  public static final int qmui_popup_layout = 0x7f0c0161;

  public static final int qmui_tip_dialog_layout = 0x7f0c0162;

  public static final int scankit_dialog_custom = 0x7f0c0163;

  public static final int scankit_dialog_layout = 0x7f0c0164;

  public static final int scankit_layout = 0x7f0c0165;

  public static final int scankit_title_landscape = 0x7f0c0166;

  public static final int scankit_zxl_capture = 0x7f0c0167;

  public static final int scankit_zxl_capture_customed = 0x7f0c0168;

  public static final int scankit_zxl_capture_new = 0x7f0c0169;

  public static final int select_dialog_item_material = 0x7f0c016c;

  public static final int select_dialog_multichoice_material = 0x7f0c016d;

  public static final int select_dialog_singlechoice_material = 0x7f0c016e;

  public static final int srl_classics_footer = 0x7f0c016f;

  public static final int srl_classics_header = 0x7f0c0170;

  /**
   * Eleven values, 0x0171 through 0x017b, are unused before this entry, and two more, 0x017d and
   * 0x017e, after it.
   */
  public static final int support_simple_spinner_dropdown_item = 0x7f0c017c;

  /**
   * From here to the end the values are consecutive, 0x017f through 0x018d: 15 constants.
   */
  public static final int test_action_chip = 0x7f0c017f;

  public static final int test_chip_zero_corner_radius = 0x7f0c0180;

  public static final int test_design_checkbox = 0x7f0c0181;

  public static final int test_design_radiobutton = 0x7f0c0182;

  public static final int test_reflow_chipgroup = 0x7f0c0183;

  public static final int test_toolbar = 0x7f0c0184;

  public static final int test_toolbar_custom_background = 0x7f0c0185;

  public static final int test_toolbar_elevation = 0x7f0c0186;

  public static final int test_toolbar_surface = 0x7f0c0187;

  public static final int text_view_with_line_height_from_appearance = 0x7f0c0188;

  public static final int text_view_with_line_height_from_layout = 0x7f0c0189;

  public static final int text_view_with_line_height_from_style = 0x7f0c018a;

  public static final int text_view_with_theme_line_height = 0x7f0c018b;

  public static final int text_view_without_line_height = 0x7f0c018c;

  /**
   * Highest value in the class. Its low half, 0x018d, is 397, so 398 low values from 0 up to it
   * are possible; 227 are used and 171 are held by no field here.
   */
  public static final int toast_view = 0x7f0c018d;

  /**
   * Private and empty, so no instance can be created from outside. None is needed, because every
   * member is static.
   */
  private R$layout() {
  }
}
