/*
 * Holds 85 named int constants for mipmap entries in a final class with a private constructor,
 * read statically as R$mipmap.name. The values share the high half 0x7f0e and rise strictly from
 * 0x7f0e000d to 0x7f0e012e in declaration order, as the names do by character code. Each field is
 * a compile-time constant copied into referencing classes, so an edit here needs those classes
 * recompiled.
 */
package com.quaralia.ui;

/**
 * Final, so it cannot be extended. The low values span 0x000d to 0x012e, 290 possible values of
 * which 85 are taken, so most values in that range belong to no field here.
 */
public final class R$mipmap {
  /**
   * The lowest low half here is 0x000d, not zero; no field in this class holds 0x0000 through
   * 0x000c.
   */
  public static final int all_btn_more = 0x7f0e000d;

  public static final int all_btn_more_dark = 0x7f0e000e;

  public static final int btn_checkbos_noselected = 0x7f0e0019;

  public static final int btn_checkbos_selected = 0x7f0e001a;

  public static final int document_default = 0x7f0e004a;

  public static final int frm_pic_load_fail = 0x7f0e0066;

  public static final int frm_pic_loading = 0x7f0e0067;

  public static final int ic_shutdown = 0x7f0e006b;

  /**
   * The img_arrow2_ names come before the img_arrow_ ones because the digit 2 sorts below the
   * underscore, and their values, 0x006e and 0x006f, are lower to match.
   */
  public static final int img_arrow2_black_down = 0x7f0e006e;

  public static final int img_arrow2_black_up = 0x7f0e006f;

  public static final int img_arrow_black_down = 0x7f0e0070;

  public static final int img_arrow_black_up = 0x7f0e0071;

  public static final int img_arrow_blue_down = 0x7f0e0072;

  public static final int img_arrow_blue_up = 0x7f0e0073;

  public static final int img_back_nav_btn = 0x7f0e0074;

  public static final int img_back_nav_btn_white = 0x7f0e0075;

  public static final int img_btn_selected = 0x7f0e0077;

  public static final int img_checked_btn = 0x7f0e0078;

  public static final int img_corner_mark_bg = 0x7f0e007a;

  /**
   * img_empty_history_btn through img_file_none_bg form 12 consecutive values, 0x007f to 0x008a.
   */
  public static final int img_empty_history_btn = 0x7f0e007f;

  public static final int img_empty_search_btn = 0x7f0e0080;

  public static final int img_ephth5_loading = 0x7f0e0081;

  public static final int img_epth5_close = 0x7f0e0082;

  public static final int img_epth5_more = 0x7f0e0083;

  public static final int img_exit_btn = 0x7f0e0084;

  public static final int img_exit_nav_btn = 0x7f0e0085;

  public static final int img_fc_back = 0x7f0e0086;

  public static final int img_fc_sdcard = 0x7f0e0087;

  public static final int img_file_app_icon = 0x7f0e0088;

  public static final int img_file_local_icon = 0x7f0e0089;

  public static final int img_file_none_bg = 0x7f0e008a;

  public static final int img_finger_lock_icon = 0x7f0e008b;

  public static final int img_folder = 0x7f0e008d;

  public static final int img_head_default_bg = 0x7f0e0092;

  public static final int img_history_tab = 0x7f0e0093;

  public static final int img_im_addperson_bg = 0x7f0e0094;

  public static final int img_keyboard_capital_default = 0x7f0e009b;

  public static final int img_keyboard_capital_selected = 0x7f0e009c;

  public static final int img_keyboard_del = 0x7f0e009d;

  public static final int img_keyboard_done_ = 0x7f0e009e;

  public static final int img_keyboard_preview_bg = 0x7f0e009f;

  public static final int img_kuang = 0x7f0e00a0;

  public static final int img_load_failed = 0x7f0e00a1;

  public static final int img_loading_footer = 0x7f0e00a2;

  public static final int img_location = 0x7f0e00a3;

  public static final int img_logo = 0x7f0e00a5;

  public static final int img_modify_success_pic = 0x7f0e00a6;

  public static final int img_net_none_bg = 0x7f0e00ac;

  public static final int img_net_wrong_bg = 0x7f0e00ad;

  public static final int img_overturn_btn = 0x7f0e00b2;

  public static final int img_packup_home_btn = 0x7f0e00b3;

  public static final int img_person_none_bg = 0x7f0e00b5;

  public static final int img_record_ing = 0x7f0e00b8;

  public static final int img_record_start = 0x7f0e00b9;

  public static final int img_scan_back = 0x7f0e00bc;

  public static final int img_scan_btn_light_clicked = 0x7f0e00bd;

  public static final int img_scan_btn_light_normal = 0x7f0e00be;

  public static final int img_scan_btn_photo = 0x7f0e00bf;

  public static final int img_scan_line = 0x7f0e00c0;

  public static final int img_search_btn = 0x7f0e00c1;

  public static final int img_search_nav_btn = 0x7f0e00c2;

  public static final int img_search_none_bg = 0x7f0e00c3;

  public static final int img_server_wrong_bg = 0x7f0e00c4;

  public static final int img_shoot_cancel = 0x7f0e00c6;

  public static final int img_shoot_delete = 0x7f0e00c7;

  public static final int img_shoot_send = 0x7f0e00c8;

  public static final int img_shoot_switch_camera = 0x7f0e00c9;

  public static final int img_unchecked_btn = 0x7f0e00cd;

  public static final int img_unfold_home_btn = 0x7f0e00ce;

  public static final int img_voice_four = 0x7f0e00d5;

  public static final int img_voice_one = 0x7f0e00d6;

  public static final int img_voice_search_btn = 0x7f0e00d7;

  public static final int img_voice_three = 0x7f0e00d8;

  public static final int img_voice_two = 0x7f0e00d9;

  public static final int img_word = 0x7f0e00da;

  public static final int load_icon_zwsj = 0x7f0e00e2;

  public static final int loading_bg = 0x7f0e00e4;

  /**
   * nav_btn_back and nav_btn_backhome are distinct names with adjacent values, 0x010b and 0x010c;
   * the shorter name sorts first.
   */
  public static final int nav_btn_back = 0x7f0e010b;

  public static final int nav_btn_backhome = 0x7f0e010c;

  public static final int qrcode_default_grid_scan_line = 0x7f0e011c;

  public static final int qrcode_default_scan_line = 0x7f0e011d;

  public static final int scankit_back_mirroring = 0x7f0e011f;

  public static final int scankit_ic_photo = 0x7f0e0120;

  public static final int screen_btn_delete = 0x7f0e0121;

  /**
   * Highest value, 0x012e. It follows screen_btn_delete at 0x0121, with the 12 values 0x0122
   * through 0x012d unused between them.
   */
  public static final int test_edit = 0x7f0e012e;

  /**
   * Private and empty, so no instance is created outside the class; the static constants need
   * none.
   */
  private R$mipmap() {
  }
}
