/*
 * Holds one public compile-time int constant per layout name, with nothing to call and no state
 * beyond these fixed values. Each field is static, final and set from an int literal, so Java
 * treats it as a constant variable: a caller's compiled code carries the number itself rather than
 * a field read, and editing a value here only reaches callers that are recompiled. The values rise
 * strictly from top to bottom, from 2131492864 to 2131492980, so no two names in this class share
 * a value.
 */
package biz.teltaren.librivox.resources;

/**
 * Resource ids of the app's layouts.
 */
public final class LayoutIds {

    /**
     * As the lowest value in the class, 2131492864 bounds the range from below; every layout id
     * here is positive and none is 0, so a caller can keep 0 as a "no layout" marker without it
     * matching any name in this class.
     */
    public static final int abc_action_bar_title_item = 2131492864;
    public static final int abc_action_bar_up_container = 2131492865;
    public static final int abc_action_bar_view_list_nav_layout = 2131492866;
    public static final int abc_action_menu_item_layout = 2131492867;
    public static final int abc_action_menu_layout = 2131492868;
    public static final int abc_action_mode_bar = 2131492869;
    public static final int abc_action_mode_close_item_material = 2131492870;
    public static final int abc_activity_chooser_view = 2131492871;
    public static final int abc_activity_chooser_view_list_item = 2131492872;
    public static final int abc_alert_dialog_button_bar_material = 2131492873;
    public static final int abc_alert_dialog_material = 2131492874;
    public static final int abc_alert_dialog_title_material = 2131492875;
    public static final int abc_dialog_title_material = 2131492876;
    public static final int abc_expanded_menu_layout = 2131492877;
    public static final int abc_list_menu_item_checkbox = 2131492878;
    public static final int abc_list_menu_item_icon = 2131492879;
    public static final int abc_list_menu_item_layout = 2131492880;
    public static final int abc_list_menu_item_radio = 2131492881;
    public static final int abc_popup_menu_header_item_layout = 2131492882;
    public static final int abc_popup_menu_item_layout = 2131492883;
    public static final int abc_screen_content_include = 2131492884;
    public static final int abc_screen_simple = 2131492885;
    public static final int abc_screen_simple_overlay_action_mode = 2131492886;
    public static final int abc_screen_toolbar = 2131492887;
    public static final int abc_search_dropdown_item_icons_2line = 2131492888;
    public static final int abc_search_view = 2131492889;
    public static final int abc_select_dialog_material = 2131492890;
    /**
     * The run of values breaks here, jumping from 2131492890 on the line above to 2131492894, so
     * an id cannot be worked out from a name's position in this list; read the named constant
     * instead.
     */
    public static final int alarm_dialog = 2131492894;
    public static final int alarm_row = 2131492895;
    public static final int ask_dialog = 2131492896;
    public static final int book = 2131492897;
    /**
     * The same name also exists in ViewIds with another value (2131296314 there, 2131492898 here),
     * so a bare book_contents is ambiguous if both classes are statically imported, and the class
     * prefix decides which number is used.
     */
    public static final int book_contents = 2131492898;
    public static final int book_list = 2131492899;
    public static final int book_list_tail = 2131492900;
    public static final int bookmark_dialog = 2131492901;
    public static final int bookmark_row = 2131492902;
    public static final int bookmarks = 2131492903;
    public static final int cast_expanded_controller_activity = 2131492904;
    public static final int cast_help_text = 2131492905;
    public static final int cast_intro_overlay = 2131492906;
    public static final int cast_mini_controller = 2131492907;
    public static final int cast_tracks_chooser_dialog_layout = 2131492908;
    public static final int cast_tracks_chooser_dialog_row_layout = 2131492909;
    public static final int catalog_details = 2131492910;
    public static final int chapter_row = 2131492911;
    public static final int coach_mark = 2131492912;
    public static final int coach_mark_catalog_details = 2131492913;
    public static final int description_details_row = 2131492914;
    public static final int description_rate_row = 2131492915;
    public static final int description_review_row = 2131492916;
    public static final int description_title_row = 2131492917;
    public static final int description_title_row_landscape = 2131492918;
    public static final int design_bottom_navigation_item = 2131492919;
    public static final int design_bottom_sheet_dialog = 2131492920;
    public static final int design_layout_snackbar = 2131492921;
    public static final int design_layout_snackbar_include = 2131492922;
    public static final int design_layout_tab_icon = 2131492923;
    public static final int design_layout_tab_text = 2131492924;
    public static final int design_menu_item_action_area = 2131492925;
    public static final int design_navigation_item = 2131492926;
    public static final int design_navigation_item_header = 2131492927;
    public static final int design_navigation_item_separator = 2131492928;
    public static final int design_navigation_item_subheader = 2131492929;
    public static final int design_navigation_menu = 2131492930;
    public static final int design_navigation_menu_item = 2131492931;
    public static final int design_text_input_password_icon = 2131492932;
    public static final int divider = 2131492933;
    public static final int download_notification = 2131492934;
    public static final int empty_layout = 2131492935;
    public static final int error_row = 2131492936;
    public static final int google_activity = 2131492937;
    public static final int library = 2131492938;
    public static final int list_dialog = 2131492939;
    /**
     * ViewIds has a listen constant as well, 2131296453 against 2131492940 here; both are plain
     * ints, so passing one where the other is meant still compiles and only the qualified name
     * keeps them apart.
     */
    public static final int listen = 2131492940;
    public static final int lists_row = 2131492941;
    public static final int mr_chooser_dialog = 2131492942;
    public static final int mr_chooser_list_item = 2131492943;
    public static final int mr_controller_material_dialog_b = 2131492944;
    public static final int mr_controller_volume_item = 2131492945;
    /**
     * mr_playback_control (2131492946) and mr_volume_control (2131492947) share their names with
     * ViewIds fields valued 2131296499 and 2131296501, so qualify them whenever both classes are
     * in scope.
     */
    public static final int mr_playback_control = 2131492946;
    public static final int mr_volume_control = 2131492947;
    /**
     * The sequence steps over one value here, from 2131492947 to 2131492949, so counting rows from
     * an earlier constant gives a number lower than the listed one from this point on.
     */
    public static final int notification_action = 2131492949;
    public static final int notification_action_tombstone = 2131492950;
    public static final int notification_media_action = 2131492951;
    public static final int notification_media_cancel_action = 2131492952;
    public static final int notification_template_big_media = 2131492953;
    public static final int notification_template_big_media_custom = 2131492954;
    public static final int notification_template_big_media_narrow = 2131492955;
    public static final int notification_template_big_media_narrow_custom = 2131492956;
    public static final int notification_template_custom_big = 2131492957;
    public static final int notification_template_icon_group = 2131492958;
    public static final int notification_template_lines_media = 2131492959;
    public static final int notification_template_media = 2131492960;
    public static final int notification_template_media_custom = 2131492961;
    public static final int notification_template_part_chronometer = 2131492962;
    public static final int notification_template_part_time = 2131492963;
    /**
     * now_playing is likewise repeated by name in ViewIds, where it is 2131296515 against
     * 2131492964 here.
     */
    public static final int now_playing = 2131492964;
    public static final int picker_dialog = 2131492965;
    /**
     * Another one-value step, from 2131492965 to 2131492967, which any offset arithmetic over this
     * range would have to allow for.
     */
    public static final int select_dialog_item_material = 2131492967;
    public static final int select_dialog_multichoice_material = 2131492968;
    public static final int select_dialog_singlechoice_material = 2131492969;
    public static final int settings_activity = 2131492970;
    public static final int sleep_dialog = 2131492971;
    public static final int spinner_row = 2131492972;
    public static final int spinner_row_base = 2131492973;
    public static final int support_simple_spinner_dropdown_item = 2131492974;
    public static final int tab_activity = 2131492975;
    public static final int tail_row = 2131492976;
    public static final int tooltip = 2131492977;
    public static final int user_name_dialog = 2131492978;
    public static final int volume_dialog = 2131492979;
    /**
     * As the highest value, 2131492980 caps the class; because all values are distinct constants,
     * any set of them can serve as case labels in one switch without a duplicate-label compile
     * error, and since they all sit above every ViewIds value they can share a switch with those
     * too.
     */
    public static final int write_review = 2131492980;

}
