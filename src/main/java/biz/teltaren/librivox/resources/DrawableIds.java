/*
 * Holds 480 named int constants, each a drawable resource id, grouped by name prefix and ordered
 * so that the ids rise from the first field to the last. The class has no methods or state beyond
 * these values, and a caller gets an id by reading a field by name. Every field is static, final
 * and set from an int literal, so each is a compile-time constant that the Java compiler copies
 * into any class using it. A changed value here therefore only reaches those classes once they are
 * recompiled.
 */
package biz.teltaren.librivox.resources;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {
  /**
   * Starts the abc_ group, which runs to abc_vector_test and holds 83 constants with ids
   * 2131230726 through 2131230808. The gap 2131230808 minus 2131230726 is 82, so the group has no
   * holes. Because these are constant expressions, they can serve as case labels in a switch over
   * an int id. Two labels with equal values would not compile, and the distinct, rising values in
   * this class avoid that.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
  public static final int abc_action_bar_item_background_material = 2131230727;
  public static final int abc_btn_borderless_material = 2131230728;
  public static final int abc_btn_check_material = 2131230729;
  /**
   * The numeric suffixes _000 and _015 belong only to the names. The pair sits on consecutive ids
   * 2131230730 and 2131230731, so no id can be derived from another by adding the suffix value.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
  public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
  public static final int abc_btn_colored_material = 2131230732;
  public static final int abc_btn_default_mtrl_shape = 2131230733;
  public static final int abc_btn_radio_material = 2131230734;
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
  /**
   * The switch pair follows the same rule: _00001 and _00012 map to 2131230737 and 2131230738, one
   * apart, not eleven apart as the suffixes might suggest.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
  public static final int abc_cab_background_internal_bg = 2131230739;
  public static final int abc_cab_background_top_material = 2131230740;
  public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
  public static final int abc_control_background_material = 2131230742;
  public static final int abc_dialog_material_background = 2131230743;
  public static final int abc_edit_text_material = 2131230744;
  public static final int abc_ic_ab_back_material = 2131230745;
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
  public static final int abc_ic_clear_material = 2131230747;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
  public static final int abc_ic_go_search_api_material = 2131230749;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
  public static final int abc_ic_menu_overflow_material = 2131230752;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
  public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
  public static final int abc_ic_search_api_material = 2131230756;
  /**
   * The three full-star sizes take ids 2131230757 to 2131230759, and the half-star set repeats the
   * same sizes at 2131230760 to 2131230762. While the list keeps this order, each half-star id
   * equals its full-star id plus three, for example 2131230757 plus 3 gives 2131230760. Nothing in
   * the class depends on that offset.
   */
  public static final int abc_ic_star_black_16dp = 2131230757;
  public static final int abc_ic_star_black_36dp = 2131230758;
  public static final int abc_ic_star_black_48dp = 2131230759;
  public static final int abc_ic_star_half_black_16dp = 2131230760;
  public static final int abc_ic_star_half_black_36dp = 2131230761;
  public static final int abc_ic_star_half_black_48dp = 2131230762;
  public static final int abc_ic_voice_search_api_material = 2131230763;
  /**
   * The dark and light holo entries come in name-sorted pairs on consecutive ids, dark first, for
   * example 2131230764 and 2131230765. This holds only where the two names differ in nothing but
   * the last word. Entries with other suffixes in between break the pattern further down.
   */
  public static final int abc_item_background_holo_dark = 2131230764;
  public static final int abc_item_background_holo_light = 2131230765;
  public static final int abc_list_divider_mtrl_alpha = 2131230766;
  public static final int abc_list_focused_holo = 2131230767;
  public static final int abc_list_longpressed_holo = 2131230768;
  public static final int abc_list_pressed_holo_dark = 2131230769;
  public static final int abc_list_pressed_holo_light = 2131230770;
  public static final int abc_list_selector_background_transition_holo_dark = 2131230771;
  public static final int abc_list_selector_background_transition_holo_light = 2131230772;
  public static final int abc_list_selector_disabled_holo_dark = 2131230773;
  public static final int abc_list_selector_disabled_holo_light = 2131230774;
  public static final int abc_list_selector_holo_dark = 2131230775;
  public static final int abc_list_selector_holo_light = 2131230776;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230777;
  public static final int abc_popup_background_mtrl_mult = 2131230778;
  public static final int abc_ratingbar_indicator_material = 2131230779;
  public static final int abc_ratingbar_material = 2131230780;
  public static final int abc_ratingbar_small_material = 2131230781;
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230782;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;
  public static final int abc_scrubber_primary_mtrl_alpha = 2131230785;
  public static final int abc_scrubber_track_mtrl_alpha = 2131230786;
  public static final int abc_seekbar_thumb_material = 2131230787;
  public static final int abc_seekbar_tick_mark_material = 2131230788;
  public static final int abc_seekbar_track_material = 2131230789;
  public static final int abc_spinner_mtrl_am_alpha = 2131230790;
  public static final int abc_spinner_textfield_background_material = 2131230791;
  public static final int abc_switch_thumb_material = 2131230792;
  public static final int abc_switch_track_mtrl_alpha = 2131230793;
  public static final int abc_tab_indicator_material = 2131230794;
  public static final int abc_tab_indicator_mtrl_alpha = 2131230795;
  public static final int abc_text_cursor_material = 2131230796;
  /**
   * The six selection-handle entries cover left, middle and right, each in dark and light, at
   * 2131230797 to 2131230802. Within each position the light id is the dark id plus one, so right
   * dark 2131230801 pairs with right light 2131230802.
   */
  public static final int abc_text_select_handle_left_mtrl_dark = 2131230797;
  public static final int abc_text_select_handle_left_mtrl_light = 2131230798;
  public static final int abc_text_select_handle_middle_mtrl_dark = 2131230799;
  public static final int abc_text_select_handle_middle_mtrl_light = 2131230800;
  public static final int abc_text_select_handle_right_mtrl_dark = 2131230801;
  public static final int abc_text_select_handle_right_mtrl_light = 2131230802;
  public static final int abc_textfield_activated_mtrl_alpha = 2131230803;
  public static final int abc_textfield_default_mtrl_alpha = 2131230804;
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230805;
  public static final int abc_textfield_search_default_mtrl_alpha = 2131230806;
  public static final int abc_textfield_search_material = 2131230807;
  public static final int abc_vector_test = 2131230808;
  /**
   * After the abc_ group the single-purpose names continue the sequence without a jump.
   * abc_vector_test ends at 2131230808 and actionbar_tab_indicator takes 2131230809, so the prefix
   * groups share one rising series rather than separate ranges.
   */
  public static final int actionbar_tab_indicator = 2131230809;
  public static final int arrow_left = 2131230810;
  public static final int arrow_right = 2131230811;
  public static final int avd_hide_password = 2131230812;
  public static final int avd_show_password = 2131230813;
  public static final int bg_fade = 2131230814;
  /**
   * Starts the cast_ group of 54 constants, ids 2131230815 through 2131230868. The first four
   * names repeat abc_ scrubber names with a cast_ prefix but hold their own ids. For example,
   * abc_scrubber_control_off_mtrl_alpha is 2131230782 while its cast_ counterpart is 2131230815,
   * so swapping one field for the other selects a different drawable.
   */
  public static final int cast_abc_scrubber_control_off_mtrl_alpha = 2131230815;
  public static final int cast_abc_scrubber_control_to_pressed_mtrl_000 = 2131230816;
  public static final int cast_abc_scrubber_control_to_pressed_mtrl_005 = 2131230817;
  public static final int cast_abc_scrubber_primary_mtrl_alpha = 2131230818;
  public static final int cast_album_art_placeholder = 2131230819;
  public static final int cast_album_art_placeholder_large = 2131230820;
  public static final int cast_expanded_controller_actionbar_bg_gradient_light = 2131230821;
  public static final int cast_expanded_controller_bg_gradient_light = 2131230822;
  public static final int cast_expanded_controller_seekbar_thumb = 2131230823;
  public static final int cast_expanded_controller_seekbar_track = 2131230824;
  /**
   * Nine expanded-controller icons take ids 2131230825 to 2131230833. The twelve mini-controller
   * icons that follow run from 2131230834 to 2131230845. Only pause, play and stop add a _large
   * variant, each on the id just after its base, such as play at 2131230839 and play_large at
   * 2131230840.
   */
  public static final int cast_ic_expanded_controller_closed_caption = 2131230825;
  public static final int cast_ic_expanded_controller_forward30 = 2131230826;
  public static final int cast_ic_expanded_controller_mute = 2131230827;
  public static final int cast_ic_expanded_controller_pause = 2131230828;
  public static final int cast_ic_expanded_controller_play = 2131230829;
  public static final int cast_ic_expanded_controller_rewind30 = 2131230830;
  public static final int cast_ic_expanded_controller_skip_next = 2131230831;
  public static final int cast_ic_expanded_controller_skip_previous = 2131230832;
  public static final int cast_ic_expanded_controller_stop = 2131230833;
  public static final int cast_ic_mini_controller_closed_caption = 2131230834;
  public static final int cast_ic_mini_controller_forward30 = 2131230835;
  public static final int cast_ic_mini_controller_mute = 2131230836;
  public static final int cast_ic_mini_controller_pause = 2131230837;
  public static final int cast_ic_mini_controller_pause_large = 2131230838;
  public static final int cast_ic_mini_controller_play = 2131230839;
  public static final int cast_ic_mini_controller_play_large = 2131230840;
  public static final int cast_ic_mini_controller_rewind30 = 2131230841;
  public static final int cast_ic_mini_controller_skip_next = 2131230842;
  public static final int cast_ic_mini_controller_skip_prev = 2131230843;
  public static final int cast_ic_mini_controller_stop = 2131230844;
  public static final int cast_ic_mini_controller_stop_large = 2131230845;
  /**
   * The three numbered notification entries _0, _1 and _2 take ids 2131230846 to 2131230848. Here
   * id minus 2131230846 equals the suffix, but that match comes only from their position in this
   * list.
   */
  public static final int cast_ic_notification_0 = 2131230846;
  public static final int cast_ic_notification_1 = 2131230847;
  public static final int cast_ic_notification_2 = 2131230848;
  public static final int cast_ic_notification_connecting = 2131230849;
  public static final int cast_ic_notification_disconnect = 2131230850;
  /**
   * The forward and rewind entries each come as a plain name plus 10 and 30 variants. For example,
   * forward, forward10 and forward30 sit at 2131230851 to 2131230853, since the bare name sorts
   * before its numbered forms.
   */
  public static final int cast_ic_notification_forward = 2131230851;
  public static final int cast_ic_notification_forward10 = 2131230852;
  public static final int cast_ic_notification_forward30 = 2131230853;
  public static final int cast_ic_notification_on = 2131230854;
  public static final int cast_ic_notification_pause = 2131230855;
  public static final int cast_ic_notification_play = 2131230856;
  public static final int cast_ic_notification_rewind = 2131230857;
  public static final int cast_ic_notification_rewind10 = 2131230858;
  public static final int cast_ic_notification_rewind30 = 2131230859;
  public static final int cast_ic_notification_skip_next = 2131230860;
  public static final int cast_ic_notification_skip_prev = 2131230861;
  public static final int cast_ic_notification_small_icon = 2131230862;
  public static final int cast_ic_notification_stop_live_stream = 2131230863;
  public static final int cast_ic_stop_circle_filled_grey600 = 2131230864;
  public static final int cast_ic_stop_circle_filled_white = 2131230865;
  public static final int cast_mini_controller_gradient_light = 2131230866;
  public static final int cast_mini_controller_progress_drawable = 2131230867;
  public static final int cast_skip_ad_label_border = 2131230868;
  /**
   * The cio_ group holds eight constants, ids 2131230869 through 2131230876. Its two logo entries
   * sit at opposite ends of the group, because sorting by name places the ic_ entries between
   * them.
   */
  public static final int cio_card_io_logo = 2131230869;
  public static final int cio_ic_amex = 2131230870;
  public static final int cio_ic_discover = 2131230871;
  public static final int cio_ic_jcb = 2131230872;
  public static final int cio_ic_mastercard = 2131230873;
  public static final int cio_ic_paypal_monogram = 2131230874;
  public static final int cio_ic_visa = 2131230875;
  public static final int cio_paypal_logo = 2131230876;
  /**
   * The common_ group holds 19 constants, ids 2131230877 through 2131230895. That is
   * common_full_open_on_phone plus two sets of nine sign-in button entries, icon then text. Each
   * set holds four dark names, one disabled and four light names. The text set therefore mirrors
   * the icon set at an offset of nine, for example icon_dark 2131230878 and text_dark 2131230887.
   */
  public static final int common_full_open_on_phone = 2131230877;
  public static final int common_google_signin_btn_icon_dark = 2131230878;
  public static final int common_google_signin_btn_icon_dark_focused = 2131230879;
  public static final int common_google_signin_btn_icon_dark_normal = 2131230880;
  public static final int common_google_signin_btn_icon_dark_normal_background = 2131230881;
  public static final int common_google_signin_btn_icon_disabled = 2131230882;
  public static final int common_google_signin_btn_icon_light = 2131230883;
  public static final int common_google_signin_btn_icon_light_focused = 2131230884;
  public static final int common_google_signin_btn_icon_light_normal = 2131230885;
  public static final int common_google_signin_btn_icon_light_normal_background = 2131230886;
  public static final int common_google_signin_btn_text_dark = 2131230887;
  public static final int common_google_signin_btn_text_dark_focused = 2131230888;
  public static final int common_google_signin_btn_text_dark_normal = 2131230889;
  public static final int common_google_signin_btn_text_dark_normal_background = 2131230890;
  public static final int common_google_signin_btn_text_disabled = 2131230891;
  public static final int common_google_signin_btn_text_light = 2131230892;
  public static final int common_google_signin_btn_text_light_focused = 2131230893;
  public static final int common_google_signin_btn_text_light_normal = 2131230894;
  public static final int common_google_signin_btn_text_light_normal_background = 2131230895;
  /**
   * default_book_image stands alone between the common_ and design_ groups at 2131230896. Any code
   * needing a fallback image id reads it by this name, not by its position.
   */
  public static final int default_book_image = 2131230896;
  /**
   * The design_ group holds six constants, ids 2131230897 to 2131230902. The visibility pair at
   * 2131230899 and 2131230900 differs only by the _off suffix, which sorts after the bare name.
   */
  public static final int design_bottom_navigation_item_background = 2131230897;
  public static final int design_fab_background = 2131230898;
  public static final int design_ic_visibility = 2131230899;
  public static final int design_ic_visibility_off = 2131230900;
  public static final int design_password_eye = 2131230901;
  public static final int design_snackbar_background = 2131230902;
  public static final int googleg_disabled_color_18 = 2131230903;
  public static final int googleg_standard_color_18 = 2131230904;
  public static final int horizontal_gradient = 2131230905;
  /**
   * Starts the ic_ group, the largest in the class, which runs through ic_vol_type_tv_light at
   * 2131231119. Entries with and without a size suffix are separate constants. For example, ic_add
   * is 2131230908 and ic_add_white_24dp is 2131230909.
   */
  public static final int ic_action_refresh = 2131230906;
  public static final int ic_action_sleep = 2131230907;
  public static final int ic_add = 2131230908;
  public static final int ic_add_white_24dp = 2131230909;
  public static final int ic_audiotrack_dark = 2131230910;
  public static final int ic_audiotrack_light = 2131230911;
  public static final int ic_bookmark = 2131230912;
  public static final int ic_chevron_right_accent_24dp = 2131230913;
  public static final int ic_dialog_close_dark = 2131230914;
  public static final int ic_dialog_close_light = 2131230915;
  public static final int ic_dl = 2131230916;
  public static final int ic_filter_list_white_24dp = 2131230917;
  /**
   * The three forward_30 entries at 2131230918 to 2131230920 cover two black sizes and one white
   * size. The replay_10 entries further down at 2131231100 to 2131231102 follow the same three-way
   * split in the same order.
   */
  public static final int ic_forward_30_black_24dp = 2131230918;
  public static final int ic_forward_30_black_36dp = 2131230919;
  public static final int ic_forward_30_white_36dp = 2131230920;
  /**
   * The sixteen collapse frames _00 to _15 take ids 2131230921 to 2131230936, so frame n has id
   * 2131230921 plus n. Frame 10 gives 2131230931, which matches ic_group_collapse_10. The expand
   * frames start at 2131230937, so expand frame n is collapse frame n plus 16. These offsets hold
   * only while both runs stay complete and in this order.
   */
  public static final int ic_group_collapse_00 = 2131230921;
  public static final int ic_group_collapse_01 = 2131230922;
  public static final int ic_group_collapse_02 = 2131230923;
  public static final int ic_group_collapse_03 = 2131230924;
  public static final int ic_group_collapse_04 = 2131230925;
  public static final int ic_group_collapse_05 = 2131230926;
  public static final int ic_group_collapse_06 = 2131230927;
  public static final int ic_group_collapse_07 = 2131230928;
  public static final int ic_group_collapse_08 = 2131230929;
  public static final int ic_group_collapse_09 = 2131230930;
  public static final int ic_group_collapse_10 = 2131230931;
  public static final int ic_group_collapse_11 = 2131230932;
  public static final int ic_group_collapse_12 = 2131230933;
  public static final int ic_group_collapse_13 = 2131230934;
  public static final int ic_group_collapse_14 = 2131230935;
  public static final int ic_group_collapse_15 = 2131230936;
  public static final int ic_group_expand_00 = 2131230937;
  public static final int ic_group_expand_01 = 2131230938;
  public static final int ic_group_expand_02 = 2131230939;
  public static final int ic_group_expand_03 = 2131230940;
  public static final int ic_group_expand_04 = 2131230941;
  public static final int ic_group_expand_05 = 2131230942;
  public static final int ic_group_expand_06 = 2131230943;
  public static final int ic_group_expand_07 = 2131230944;
  public static final int ic_group_expand_08 = 2131230945;
  public static final int ic_group_expand_09 = 2131230946;
  public static final int ic_group_expand_10 = 2131230947;
  public static final int ic_group_expand_11 = 2131230948;
  public static final int ic_group_expand_12 = 2131230949;
  public static final int ic_group_expand_13 = 2131230950;
  public static final int ic_group_expand_14 = 2131230951;
  public static final int ic_group_expand_15 = 2131230952;
  public static final int ic_history_gray_48dp = 2131230953;
  /**
   * The step from ic_history_gray_48dp is two here, from 2131230953 to 2131230955. This is one of
   * only two places in the class where neighbouring constants are not one apart. No field in the
   * class relies on the ids being consecutive, only on their being distinct.
   */
  public static final int ic_lv_nm = 2131230955;
  public static final int ic_media_pause_dark = 2131230956;
  public static final int ic_media_pause_light = 2131230957;
  public static final int ic_media_play_dark = 2131230958;
  public static final int ic_media_play_light = 2131230959;
  public static final int ic_media_stop_dark = 2131230960;
  public static final int ic_media_stop_light = 2131230961;
  /**
   * The connected frames _00 to _30 each have a dark and a light entry, interleaved. That makes 31
   * times 2, or 62, constants from 2131230962 to 2131231023. Dark frame n is 2131230962 plus 2n
   * and light frame n is that plus one. Frame 5 gives 2131230972 and 2131230973, matching the _05
   * pair.
   */
  public static final int ic_mr_button_connected_00_dark = 2131230962;
  public static final int ic_mr_button_connected_00_light = 2131230963;
  public static final int ic_mr_button_connected_01_dark = 2131230964;
  public static final int ic_mr_button_connected_01_light = 2131230965;
  public static final int ic_mr_button_connected_02_dark = 2131230966;
  public static final int ic_mr_button_connected_02_light = 2131230967;
  public static final int ic_mr_button_connected_03_dark = 2131230968;
  public static final int ic_mr_button_connected_03_light = 2131230969;
  public static final int ic_mr_button_connected_04_dark = 2131230970;
  public static final int ic_mr_button_connected_04_light = 2131230971;
  public static final int ic_mr_button_connected_05_dark = 2131230972;
  public static final int ic_mr_button_connected_05_light = 2131230973;
  public static final int ic_mr_button_connected_06_dark = 2131230974;
  public static final int ic_mr_button_connected_06_light = 2131230975;
  public static final int ic_mr_button_connected_07_dark = 2131230976;
  public static final int ic_mr_button_connected_07_light = 2131230977;
  public static final int ic_mr_button_connected_08_dark = 2131230978;
  public static final int ic_mr_button_connected_08_light = 2131230979;
  public static final int ic_mr_button_connected_09_dark = 2131230980;
  public static final int ic_mr_button_connected_09_light = 2131230981;
  public static final int ic_mr_button_connected_10_dark = 2131230982;
  public static final int ic_mr_button_connected_10_light = 2131230983;
  public static final int ic_mr_button_connected_11_dark = 2131230984;
  public static final int ic_mr_button_connected_11_light = 2131230985;
  public static final int ic_mr_button_connected_12_dark = 2131230986;
  public static final int ic_mr_button_connected_12_light = 2131230987;
  public static final int ic_mr_button_connected_13_dark = 2131230988;
  public static final int ic_mr_button_connected_13_light = 2131230989;
  public static final int ic_mr_button_connected_14_dark = 2131230990;
  public static final int ic_mr_button_connected_14_light = 2131230991;
  public static final int ic_mr_button_connected_15_dark = 2131230992;
  public static final int ic_mr_button_connected_15_light = 2131230993;
  public static final int ic_mr_button_connected_16_dark = 2131230994;
  public static final int ic_mr_button_connected_16_light = 2131230995;
  public static final int ic_mr_button_connected_17_dark = 2131230996;
  public static final int ic_mr_button_connected_17_light = 2131230997;
  public static final int ic_mr_button_connected_18_dark = 2131230998;
  public static final int ic_mr_button_connected_18_light = 2131230999;
  public static final int ic_mr_button_connected_19_dark = 2131231000;
  public static final int ic_mr_button_connected_19_light = 2131231001;
  public static final int ic_mr_button_connected_20_dark = 2131231002;
  public static final int ic_mr_button_connected_20_light = 2131231003;
  public static final int ic_mr_button_connected_21_dark = 2131231004;
  public static final int ic_mr_button_connected_21_light = 2131231005;
  public static final int ic_mr_button_connected_22_dark = 2131231006;
  public static final int ic_mr_button_connected_22_light = 2131231007;
  public static final int ic_mr_button_connected_23_dark = 2131231008;
  public static final int ic_mr_button_connected_23_light = 2131231009;
  public static final int ic_mr_button_connected_24_dark = 2131231010;
  public static final int ic_mr_button_connected_24_light = 2131231011;
  public static final int ic_mr_button_connected_25_dark = 2131231012;
  public static final int ic_mr_button_connected_25_light = 2131231013;
  public static final int ic_mr_button_connected_26_dark = 2131231014;
  public static final int ic_mr_button_connected_26_light = 2131231015;
  public static final int ic_mr_button_connected_27_dark = 2131231016;
  public static final int ic_mr_button_connected_27_light = 2131231017;
  public static final int ic_mr_button_connected_28_dark = 2131231018;
  public static final int ic_mr_button_connected_28_light = 2131231019;
  public static final int ic_mr_button_connected_29_dark = 2131231020;
  public static final int ic_mr_button_connected_29_light = 2131231021;
  public static final int ic_mr_button_connected_30_dark = 2131231022;
  public static final int ic_mr_button_connected_30_light = 2131231023;
  /**
   * The connecting frames repeat the same 62-constant layout starting at 2131231024, so dark frame
   * n is 2131231024 plus 2n. Frame 30 gives 2131231084 for dark and 2131231085 for light. A
   * connecting id is the connected id for the same frame and shade plus 62.
   */
  public static final int ic_mr_button_connecting_00_dark = 2131231024;
  public static final int ic_mr_button_connecting_00_light = 2131231025;
  public static final int ic_mr_button_connecting_01_dark = 2131231026;
  public static final int ic_mr_button_connecting_01_light = 2131231027;
  public static final int ic_mr_button_connecting_02_dark = 2131231028;
  public static final int ic_mr_button_connecting_02_light = 2131231029;
  public static final int ic_mr_button_connecting_03_dark = 2131231030;
  public static final int ic_mr_button_connecting_03_light = 2131231031;
  public static final int ic_mr_button_connecting_04_dark = 2131231032;
  public static final int ic_mr_button_connecting_04_light = 2131231033;
  public static final int ic_mr_button_connecting_05_dark = 2131231034;
  public static final int ic_mr_button_connecting_05_light = 2131231035;
  public static final int ic_mr_button_connecting_06_dark = 2131231036;
  public static final int ic_mr_button_connecting_06_light = 2131231037;
  public static final int ic_mr_button_connecting_07_dark = 2131231038;
  public static final int ic_mr_button_connecting_07_light = 2131231039;
  public static final int ic_mr_button_connecting_08_dark = 2131231040;
  public static final int ic_mr_button_connecting_08_light = 2131231041;
  public static final int ic_mr_button_connecting_09_dark = 2131231042;
  public static final int ic_mr_button_connecting_09_light = 2131231043;
  public static final int ic_mr_button_connecting_10_dark = 2131231044;
  public static final int ic_mr_button_connecting_10_light = 2131231045;
  public static final int ic_mr_button_connecting_11_dark = 2131231046;
  public static final int ic_mr_button_connecting_11_light = 2131231047;
  public static final int ic_mr_button_connecting_12_dark = 2131231048;
  public static final int ic_mr_button_connecting_12_light = 2131231049;
  public static final int ic_mr_button_connecting_13_dark = 2131231050;
  public static final int ic_mr_button_connecting_13_light = 2131231051;
  public static final int ic_mr_button_connecting_14_dark = 2131231052;
  public static final int ic_mr_button_connecting_14_light = 2131231053;
  public static final int ic_mr_button_connecting_15_dark = 2131231054;
  public static final int ic_mr_button_connecting_15_light = 2131231055;
  public static final int ic_mr_button_connecting_16_dark = 2131231056;
  public static final int ic_mr_button_connecting_16_light = 2131231057;
  public static final int ic_mr_button_connecting_17_dark = 2131231058;
  public static final int ic_mr_button_connecting_17_light = 2131231059;
  public static final int ic_mr_button_connecting_18_dark = 2131231060;
  public static final int ic_mr_button_connecting_18_light = 2131231061;
  public static final int ic_mr_button_connecting_19_dark = 2131231062;
  public static final int ic_mr_button_connecting_19_light = 2131231063;
  public static final int ic_mr_button_connecting_20_dark = 2131231064;
  public static final int ic_mr_button_connecting_20_light = 2131231065;
  public static final int ic_mr_button_connecting_21_dark = 2131231066;
  public static final int ic_mr_button_connecting_21_light = 2131231067;
  public static final int ic_mr_button_connecting_22_dark = 2131231068;
  public static final int ic_mr_button_connecting_22_light = 2131231069;
  public static final int ic_mr_button_connecting_23_dark = 2131231070;
  public static final int ic_mr_button_connecting_23_light = 2131231071;
  public static final int ic_mr_button_connecting_24_dark = 2131231072;
  public static final int ic_mr_button_connecting_24_light = 2131231073;
  public static final int ic_mr_button_connecting_25_dark = 2131231074;
  public static final int ic_mr_button_connecting_25_light = 2131231075;
  public static final int ic_mr_button_connecting_26_dark = 2131231076;
  public static final int ic_mr_button_connecting_26_light = 2131231077;
  public static final int ic_mr_button_connecting_27_dark = 2131231078;
  public static final int ic_mr_button_connecting_27_light = 2131231079;
  public static final int ic_mr_button_connecting_28_dark = 2131231080;
  public static final int ic_mr_button_connecting_28_light = 2131231081;
  public static final int ic_mr_button_connecting_29_dark = 2131231082;
  public static final int ic_mr_button_connecting_29_light = 2131231083;
  public static final int ic_mr_button_connecting_30_dark = 2131231084;
  public static final int ic_mr_button_connecting_30_light = 2131231085;
  /**
   * The disabled and disconnected pairs close the ic_mr_button_ run at 2131231086 to 2131231089,
   * each as dark then light. ic_mr_button_grey follows at 2131231090 because g sorts after d.
   */
  public static final int ic_mr_button_disabled_dark = 2131231086;
  public static final int ic_mr_button_disabled_light = 2131231087;
  public static final int ic_mr_button_disconnected_dark = 2131231088;
  public static final int ic_mr_button_disconnected_light = 2131231089;
  public static final int ic_mr_button_grey = 2131231090;
  public static final int ic_new_releases_gray_48dp = 2131231091;
  public static final int ic_not_starred = 2131231092;
  /**
   * In the pause and play runs, each bare name is followed by its 24dp and 36dp forms. pause
   * covers 2131231093 to 2131231095 and play covers 2131231096 to 2131231098, so each play id here
   * is the matching pause id plus three.
   */
  public static final int ic_pause = 2131231093;
  public static final int ic_pause_black_24dp = 2131231094;
  public static final int ic_pause_black_36dp = 2131231095;
  public static final int ic_play = 2131231096;
  public static final int ic_play_arrow_black_24dp = 2131231097;
  public static final int ic_play_arrow_black_36dp = 2131231098;
  public static final int ic_refresh = 2131231099;
  public static final int ic_replay_10_black_24dp = 2131231100;
  public static final int ic_replay_10_black_36dp = 2131231101;
  public static final int ic_replay_10_white_36dp = 2131231102;
  /**
   * The six ic_sd entries are in plain name order, so a _light variant is not always next to its
   * base. ic_sd is 2131231103 but ic_sd_light is 2131231106, because ic_sd_dl and ic_sd_dl_light
   * sort between them. Only the _part pair sits on adjacent ids, 2131231107 and 2131231108.
   */
  public static final int ic_sd = 2131231103;
  public static final int ic_sd_dl = 2131231104;
  public static final int ic_sd_dl_light = 2131231105;
  public static final int ic_sd_light = 2131231106;
  public static final int ic_sd_part = 2131231107;
  public static final int ic_sd_part_light = 2131231108;
  public static final int ic_search = 2131231109;
  public static final int ic_share = 2131231110;
  public static final int ic_sleep = 2131231111;
  public static final int ic_star_gray_48dp = 2131231112;
  public static final int ic_starred = 2131231113;
  /**
   * The same name ordering splits the speaker entries. speaker_dark is 2131231114 and
   * speaker_light is 2131231117, with the two speaker_group entries between them. The tv pair
   * stays adjacent at 2131231118 and 2131231119.
   */
  public static final int ic_vol_type_speaker_dark = 2131231114;
  public static final int ic_vol_type_speaker_group_dark = 2131231115;
  public static final int ic_vol_type_speaker_group_light = 2131231116;
  public static final int ic_vol_type_speaker_light = 2131231117;
  public static final int ic_vol_type_tv_dark = 2131231118;
  public static final int ic_vol_type_tv_light = 2131231119;
  /**
   * The mr_ group holds 20 constants, ids 2131231120 through 2131231139. Most are dark and light
   * pairs on consecutive ids, dark first. The exceptions are mr_group_collapse and mr_group_expand
   * at 2131231130 and 2131231131, which have no shade suffix.
   */
  public static final int mr_button_connected_dark = 2131231120;
  public static final int mr_button_connected_light = 2131231121;
  public static final int mr_button_connecting_dark = 2131231122;
  public static final int mr_button_connecting_light = 2131231123;
  public static final int mr_button_dark = 2131231124;
  public static final int mr_button_light = 2131231125;
  public static final int mr_dialog_close_dark = 2131231126;
  public static final int mr_dialog_close_light = 2131231127;
  public static final int mr_dialog_material_background_dark = 2131231128;
  public static final int mr_dialog_material_background_light = 2131231129;
  public static final int mr_group_collapse = 2131231130;
  public static final int mr_group_expand = 2131231131;
  public static final int mr_media_pause_dark = 2131231132;
  public static final int mr_media_pause_light = 2131231133;
  public static final int mr_media_play_dark = 2131231134;
  public static final int mr_media_play_light = 2131231135;
  public static final int mr_media_stop_dark = 2131231136;
  public static final int mr_media_stop_light = 2131231137;
  public static final int mr_vol_type_audiotrack_dark = 2131231138;
  public static final int mr_vol_type_audiotrack_light = 2131231139;
  public static final int navigation_empty_icon = 2131231140;
  /**
   * Twelve notification entries follow at 2131231141 to 2131231152: eleven with the notification_
   * prefix and one with notify_panel_. notify_ sorts after notification_, which is why it comes
   * last.
   */
  public static final int notification_action_background = 2131231141;
  public static final int notification_bg = 2131231142;
  public static final int notification_bg_low = 2131231143;
  public static final int notification_bg_low_normal = 2131231144;
  public static final int notification_bg_low_pressed = 2131231145;
  public static final int notification_bg_normal = 2131231146;
  public static final int notification_bg_normal_pressed = 2131231147;
  public static final int notification_icon_background = 2131231148;
  public static final int notification_template_icon_bg = 2131231149;
  public static final int notification_template_icon_low_bg = 2131231150;
  public static final int notification_tile_bg = 2131231151;
  public static final int notify_panel_notification_icon_bg = 2131231152;
  /**
   * The quantum_ group holds 41 constants, ids 2131231153 through 2131231193. Colour and size are
   * only part of each name, as in grey600 or white and 24, 36 or 48. A caller picks a variant by
   * choosing the field, since the id carries no such information.
   */
  public static final int quantum_ic_art_track_grey600_48 = 2131231153;
  public static final int quantum_ic_bigtop_updates_white_24 = 2131231154;
  public static final int quantum_ic_cast_connected_white_24 = 2131231155;
  public static final int quantum_ic_cast_white_36 = 2131231156;
  public static final int quantum_ic_clear_white_24 = 2131231157;
  public static final int quantum_ic_closed_caption_grey600_36 = 2131231158;
  public static final int quantum_ic_closed_caption_white_36 = 2131231159;
  public static final int quantum_ic_forward_10_white_24 = 2131231160;
  public static final int quantum_ic_forward_30_grey600_36 = 2131231161;
  public static final int quantum_ic_forward_30_white_24 = 2131231162;
  public static final int quantum_ic_forward_30_white_36 = 2131231163;
  public static final int quantum_ic_keyboard_arrow_down_white_36 = 2131231164;
  /**
   * The pause entries show the layout: two circle_filled variants, then grey600 in two sizes, then
   * white_24, at 2131231165 to 2131231169. The play entries after them use the same order of
   * variants.
   */
  public static final int quantum_ic_pause_circle_filled_grey600_36 = 2131231165;
  public static final int quantum_ic_pause_circle_filled_white_36 = 2131231166;
  public static final int quantum_ic_pause_grey600_36 = 2131231167;
  public static final int quantum_ic_pause_grey600_48 = 2131231168;
  public static final int quantum_ic_pause_white_24 = 2131231169;
  public static final int quantum_ic_play_arrow_grey600_36 = 2131231170;
  public static final int quantum_ic_play_arrow_grey600_48 = 2131231171;
  public static final int quantum_ic_play_arrow_white_24 = 2131231172;
  public static final int quantum_ic_play_circle_filled_grey600_36 = 2131231173;
  public static final int quantum_ic_play_circle_filled_white_36 = 2131231174;
  public static final int quantum_ic_refresh_white_24 = 2131231175;
  public static final int quantum_ic_replay_10_white_24 = 2131231176;
  public static final int quantum_ic_replay_30_grey600_36 = 2131231177;
  public static final int quantum_ic_replay_30_white_24 = 2131231178;
  public static final int quantum_ic_replay_30_white_36 = 2131231179;
  public static final int quantum_ic_replay_white_24 = 2131231180;
  public static final int quantum_ic_skip_next_grey600_36 = 2131231181;
  public static final int quantum_ic_skip_next_white_24 = 2131231182;
  public static final int quantum_ic_skip_next_white_36 = 2131231183;
  public static final int quantum_ic_skip_previous_grey600_36 = 2131231184;
  public static final int quantum_ic_skip_previous_white_24 = 2131231185;
  public static final int quantum_ic_skip_previous_white_36 = 2131231186;
  public static final int quantum_ic_stop_grey600_36 = 2131231187;
  public static final int quantum_ic_stop_grey600_48 = 2131231188;
  public static final int quantum_ic_stop_white_24 = 2131231189;
  public static final int quantum_ic_volume_off_grey600_36 = 2131231190;
  public static final int quantum_ic_volume_off_white_36 = 2131231191;
  public static final int quantum_ic_volume_up_grey600_36 = 2131231192;
  public static final int quantum_ic_volume_up_white_36 = 2131231193;
  /**
   * ripple takes 2131231194, just after the quantum_ group's last id, 2131231193.
   */
  public static final int ripple = 2131231194;
  /**
   * The step from ripple is two here, from 2131231194 to 2131231196. This is the second and last
   * such step in the class, and it leaves the fields distinct as before.
   */
  public static final int spinner_bg_color = 2131231196;
  public static final int spinner_text_color = 2131231197;
  public static final int star = 2131231198;
  public static final int tab_selected = 2131231199;
  /**
   * The five thumbs entries take ids 2131231200 to 2131231204. The plain names sort before their
   * _base forms, so each _base entry is its plain entry plus one: thumbs_down 2131231201 and
   * thumbs_down_base 2131231202.
   */
  public static final int thumbs = 2131231200;
  public static final int thumbs_down = 2131231201;
  public static final int thumbs_down_base = 2131231202;
  public static final int thumbs_up = 2131231203;
  public static final int thumbs_up_base = 2131231204;
  public static final int tooltip_frame_dark = 2131231205;
  public static final int tooltip_frame_light = 2131231206;
  /**
   * The last and largest id in the class is 2131231207. The span from 2131230726 covers 2131231207
   * minus 2131230726 plus 1, or 482, values. The two steps of two account for the difference,
   * leaving exactly the 480 constants declared here. A new entry added in sorted position would
   * shift every id after it if the series is kept dense, and any class using those constants would
   * then need recompiling.
   */
  public static final int volume_popup_bg = 2131231207;
}
