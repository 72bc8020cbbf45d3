/*
 * Holds int identifiers for layout resources as static constants, so code in this package can hand
 * them to Android calls that inflate a layout by id. The class keeps no state and has no
 * behaviour. Callers only read the constants, and each name stands for the layout with the same
 * name in the resource table.
 */
package com.chad.library;

public final class R$layout
{
	/**
	 * The private constructor stops the class from being instantiated, because it only serves as a
	 * namespace for constants.
	 */
	private R$layout()
	{
	}

	/**
	 * Each field is a static final int set from a literal, so Java inlines the value into any
	 * class compiled against it; changing a value here does not reach callers that were already
	 * compiled.
	 */
	public static final int abc_action_bar_title_item = 2131492872;

	public static final int abc_action_bar_up_container = 2131492873;

	public static final int abc_action_menu_item_layout = 2131492874;

	public static final int abc_action_menu_layout = 2131492875;

	public static final int abc_action_mode_bar = 2131492876;

	public static final int abc_action_mode_close_item_material = 2131492877;

	public static final int abc_activity_chooser_view = 2131492878;

	public static final int abc_activity_chooser_view_list_item = 2131492879;

	public static final int abc_alert_dialog_button_bar_material = 2131492880;

	public static final int abc_alert_dialog_material = 2131492881;

	public static final int abc_alert_dialog_title_material = 2131492882;

	public static final int abc_cascading_menu_item_layout = 2131492883;

	public static final int abc_dialog_title_material = 2131492884;

	public static final int abc_expanded_menu_layout = 2131492885;

	public static final int abc_list_menu_item_checkbox = 2131492886;

	public static final int abc_list_menu_item_icon = 2131492887;

	public static final int abc_list_menu_item_layout = 2131492888;

	public static final int abc_list_menu_item_radio = 2131492889;

	public static final int abc_popup_menu_header_item_layout = 2131492890;

	public static final int abc_popup_menu_item_layout = 2131492891;

	public static final int abc_screen_content_include = 2131492892;

	public static final int abc_screen_simple = 2131492893;

	public static final int abc_screen_simple_overlay_action_mode = 2131492894;

	public static final int abc_screen_toolbar = 2131492895;

	public static final int abc_search_dropdown_item_icons_2line = 2131492896;

	public static final int abc_search_view = 2131492897;

	public static final int abc_select_dialog_material = 2131492898;

	public static final int abc_tooltip = 2131492899;

	/**
	 * The values are not contiguous: abc_tooltip is 2131492899 but brvah_quick_view_load_more is
	 * 2131492928, so code must never compute one id by adding an offset to another.
	 */
	public static final int brvah_quick_view_load_more = 2131492928;

	public static final int custom_dialog = 2131492960;

	public static final int notification_action = 2131493187;

	public static final int notification_action_tombstone = 2131493188;

	/**
	 * notification_action and notification_action_tombstone differ by one, yet
	 * notification_template_custom_big jumps to 2131493195, which is another gap that rules out
	 * arithmetic on ids.
	 */
	public static final int notification_template_custom_big = 2131493195;

	public static final int notification_template_icon_group = 2131493196;

	public static final int notification_template_part_chronometer = 2131493200;

	public static final int notification_template_part_time = 2131493201;

	public static final int select_dialog_item_material = 2131493228;

	public static final int select_dialog_multichoice_material = 2131493229;

	public static final int select_dialog_singlechoice_material = 2131493230;

	/**
	 * support_simple_spinner_dropdown_item has the largest layout id here, 2131493244, and
	 * throughout this list ascending value order matches alphabetical order of names.
	 */
	public static final int support_simple_spinner_dropdown_item = 2131493244;
}
