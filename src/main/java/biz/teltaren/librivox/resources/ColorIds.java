/*
 * Holds 142 int constants, one per colour name, whose values run without gaps from 0x7f060000 to
 * 0x7f06008d in the alphabetical order of the names. Every value shares the top bytes 0x7f06 and
 * numbers entries from zero in the low bytes. Because each field is public static final and set
 * from a literal, Java inlines the values into the classes that read them, so changing one
 * requires recompiling those classes. An int that no packaged resource carries makes Android's
 * Resources lookups throw Resources.NotFoundException.
 */
package biz.teltaren.librivox.resources;

public final class ColorIds {
    /**
     * The abc_ entries take the first 24 slots, 0x00 through 0x17; the nth constant in this class
     * has low bytes n - 1, so abc_tint_switch_track, the 24th, is 0x17.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f060000;
    public static final int abc_background_cache_hint_selector_material_light = 0x7f060001;
    public static final int abc_btn_colored_borderless_text_material = 0x7f060002;
    public static final int abc_btn_colored_text_material = 0x7f060003;
    public static final int abc_color_highlight_material = 0x7f060004;
    public static final int abc_hint_foreground_material_dark = 0x7f060005;
    public static final int abc_hint_foreground_material_light = 0x7f060006;
    public static final int abc_input_method_navigation_guard = 0x7f060007;
    public static final int abc_primary_text_disable_only_material_dark = 0x7f060008;
    public static final int abc_primary_text_disable_only_material_light = 0x7f060009;
    public static final int abc_primary_text_material_dark = 0x7f06000a;
    public static final int abc_primary_text_material_light = 0x7f06000b;
    public static final int abc_search_url_text = 0x7f06000c;
    public static final int abc_search_url_text_normal = 0x7f06000d;
    public static final int abc_search_url_text_pressed = 0x7f06000e;
    public static final int abc_search_url_text_selected = 0x7f06000f;
    public static final int abc_secondary_text_material_dark = 0x7f060010;
    public static final int abc_secondary_text_material_light = 0x7f060011;
    public static final int abc_tint_btn_checkable = 0x7f060012;
    public static final int abc_tint_default = 0x7f060013;
    public static final int abc_tint_edittext = 0x7f060014;
    public static final int abc_tint_seek_thumb = 0x7f060015;
    public static final int abc_tint_spinner = 0x7f060016;
    public static final int abc_tint_switch_track = 0x7f060017;
    /**
     * accent_color sorts before accent_material_dark because 'c' precedes 'm', which is why it
     * takes 0x18 ahead of the two accent_material entries at 0x19 and 0x1a.
     */
    public static final int accent_color = 0x7f060018;
    public static final int accent_material_dark = 0x7f060019;
    public static final int accent_material_light = 0x7f06001a;
    public static final int action_button_secondary = 0x7f06001b;
    public static final int background = 0x7f06001c;
    public static final int background_floating_material_dark = 0x7f06001d;
    public static final int background_floating_material_light = 0x7f06001e;
    public static final int background_material_dark = 0x7f06001f;
    public static final int background_material_light = 0x7f060020;
    public static final int bright_foreground_disabled_material_dark = 0x7f060021;
    public static final int bright_foreground_disabled_material_light = 0x7f060022;
    public static final int bright_foreground_inverse_material_dark = 0x7f060023;
    public static final int bright_foreground_inverse_material_light = 0x7f060024;
    public static final int bright_foreground_material_dark = 0x7f060025;
    public static final int bright_foreground_material_light = 0x7f060026;
    public static final int button_material_dark = 0x7f060027;
    public static final int button_material_light = 0x7f060028;
    /**
     * card_background and card_highlight come before the cardview_ entries because the underscore
     * (0x5F) sorts below 'v' (0x76) in character order.
     */
    public static final int card_background = 0x7f060029;
    public static final int card_highlight = 0x7f06002a;
    public static final int cardview_dark_background = 0x7f06002b;
    public static final int cardview_light_background = 0x7f06002c;
    public static final int cardview_shadow_end_color = 0x7f06002d;
    public static final int cardview_shadow_start_color = 0x7f06002e;
    /**
     * Eleven cast_ entries fill 0x2f through 0x39 as one contiguous block.
     */
    public static final int cast_expanded_controller_ad_container_white_stripe_color = 0x7f06002f;
    public static final int cast_expanded_controller_ad_label_background_color = 0x7f060030;
    public static final int cast_expanded_controller_background_color = 0x7f060031;
    public static final int cast_expanded_controller_progress_text_color = 0x7f060032;
    public static final int cast_expanded_controller_seek_bar_progress_background_tint_color = 0x7f060033;
    public static final int cast_expanded_controller_text_color = 0x7f060034;
    public static final int cast_intro_overlay_background_color = 0x7f060035;
    public static final int cast_intro_overlay_button_background_color = 0x7f060036;
    public static final int cast_libraries_material_featurehighlight_outer_highlight_default_color = 0x7f060037;
    public static final int cast_libraries_material_featurehighlight_text_body_color = 0x7f060038;
    public static final int cast_libraries_material_featurehighlight_text_header_color = 0x7f060039;
    /**
     * The eleven common_google_signin_btn entries follow directly at 0x3a through 0x44; the dark
     * variants come before the light ones since 'd' sorts before 'l', and the tint entry comes
     * last at 0x44.
     */
    public static final int common_google_signin_btn_text_dark = 0x7f06003a;
    public static final int common_google_signin_btn_text_dark_default = 0x7f06003b;
    public static final int common_google_signin_btn_text_dark_disabled = 0x7f06003c;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f06003d;
    public static final int common_google_signin_btn_text_dark_pressed = 0x7f06003e;
    public static final int common_google_signin_btn_text_light = 0x7f06003f;
    public static final int common_google_signin_btn_text_light_default = 0x7f060040;
    public static final int common_google_signin_btn_text_light_disabled = 0x7f060041;
    public static final int common_google_signin_btn_text_light_focused = 0x7f060042;
    public static final int common_google_signin_btn_text_light_pressed = 0x7f060043;
    public static final int common_google_signin_btn_tint = 0x7f060044;
    /**
     * design_ entries run from 0x45 to 0x4f; design_error (0x46) falls between the
     * bottom_navigation entry and the fab entries because 'e' lies between 'b' and 'f'.
     */
    public static final int design_bottom_navigation_shadow_color = 0x7f060045;
    public static final int design_error = 0x7f060046;
    public static final int design_fab_shadow_end_color = 0x7f060047;
    public static final int design_fab_shadow_mid_color = 0x7f060048;
    public static final int design_fab_shadow_start_color = 0x7f060049;
    public static final int design_fab_stroke_end_inner_color = 0x7f06004a;
    public static final int design_fab_stroke_end_outer_color = 0x7f06004b;
    public static final int design_fab_stroke_top_inner_color = 0x7f06004c;
    public static final int design_fab_stroke_top_outer_color = 0x7f06004d;
    public static final int design_snackbar_background_color = 0x7f06004e;
    public static final int design_tint_password_toggle = 0x7f06004f;
    public static final int dim_foreground_disabled_material_dark = 0x7f060050;
    public static final int dim_foreground_disabled_material_light = 0x7f060051;
    public static final int dim_foreground_material_dark = 0x7f060052;
    public static final int dim_foreground_material_light = 0x7f060053;
    public static final int error_color_material = 0x7f060054;
    public static final int foreground_material_dark = 0x7f060055;
    public static final int foreground_material_light = 0x7f060056;
    public static final int gray_out = 0x7f060057;
    public static final int highlighted_text_material_dark = 0x7f060058;
    public static final int highlighted_text_material_light = 0x7f060059;
    /**
     * The eleven lv_ entries occupy 0x5a to 0x64, with lv_primary (0x5e) ahead of lv_primary_dark
     * (0x5f) because a name that is a prefix of another sorts first.
     */
    public static final int lv_accent = 0x7f06005a;
    public static final int lv_add_color = 0x7f06005b;
    public static final int lv_filter_color = 0x7f06005c;
    public static final int lv_listing_bg = 0x7f06005d;
    public static final int lv_primary = 0x7f06005e;
    public static final int lv_primary_dark = 0x7f06005f;
    public static final int lv_primary_text = 0x7f060060;
    public static final int lv_secondary_text = 0x7f060061;
    public static final int lv_subtitle = 0x7f060062;
    public static final int lv_tab_not_selected = 0x7f060063;
    public static final int lv_tertiary_text = 0x7f060064;
    public static final int material_blue_grey_800 = 0x7f060065;
    public static final int material_blue_grey_900 = 0x7f060066;
    public static final int material_blue_grey_950 = 0x7f060067;

    /**
     * Numbering carries on across the blank line above: material_blue_grey_950 ends at 0x67 and
     * this entry takes 0x68. The grey shades are in string order, not numeric, so material_grey_50
     * (0x6c) sits after material_grey_300 (0x6b) and before material_grey_600 (0x6d).
     */
    public static final int material_deep_teal_200 = 0x7f060068;
    public static final int material_deep_teal_500 = 0x7f060069;
    public static final int material_grey_100 = 0x7f06006a;
    public static final int material_grey_300 = 0x7f06006b;
    public static final int material_grey_50 = 0x7f06006c;
    public static final int material_grey_600 = 0x7f06006d;
    public static final int material_grey_800 = 0x7f06006e;
    public static final int material_grey_850 = 0x7f06006f;
    public static final int material_grey_900 = 0x7f060070;
    public static final int metadata_background = 0x7f060071;
    public static final int notification_action_color_filter = 0x7f060072;
    public static final int notification_icon_bg_color = 0x7f060073;
    public static final int notification_material_background_media_default_color = 0x7f060074;
    /**
     * The primary_dark_ entries precede primary_material_ and primary_text_ because 'd' < 'm' <
     * 't'; each pair lists dark before light.
     */
    public static final int primary_dark_material_dark = 0x7f060075;
    public static final int primary_dark_material_light = 0x7f060076;
    public static final int primary_material_dark = 0x7f060077;
    public static final int primary_material_light = 0x7f060078;
    public static final int primary_text_default_material_dark = 0x7f060079;
    public static final int primary_text_default_material_light = 0x7f06007a;
    public static final int primary_text_disabled_material_dark = 0x7f06007b;
    public static final int primary_text_disabled_material_light = 0x7f06007c;
    public static final int ripple_material_dark = 0x7f06007d;
    public static final int ripple_material_light = 0x7f06007e;
    public static final int secondary_text_default_material_dark = 0x7f06007f;
    public static final int secondary_text_default_material_light = 0x7f060080;
    public static final int secondary_text_disabled_material_dark = 0x7f060081;
    public static final int secondary_text_disabled_material_light = 0x7f060082;
    public static final int spinner_base_primary_text = 0x7f060083;
    /**
     * Six switch_thumb_ entries from 0x84 to 0x89 come as dark and light pairs in the order
     * disabled, plain, normal, since "disabled" < "material" < "normal".
     */
    public static final int switch_thumb_disabled_material_dark = 0x7f060084;
    public static final int switch_thumb_disabled_material_light = 0x7f060085;
    public static final int switch_thumb_material_dark = 0x7f060086;
    public static final int switch_thumb_material_light = 0x7f060087;
    public static final int switch_thumb_normal_material_dark = 0x7f060088;
    public static final int switch_thumb_normal_material_light = 0x7f060089;
    public static final int tooltip_background_dark = 0x7f06008a;
    public static final int tooltip_background_light = 0x7f06008b;
    /**
     * transparent (0x8c) precedes transparent_black for the same prefix rule, and
     * transparent_black at 0x8d is the highest value in this class.
     */
    public static final int transparent = 0x7f06008c;
    public static final int transparent_black = 0x7f06008d;

}
