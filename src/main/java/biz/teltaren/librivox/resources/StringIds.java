/*
 * Gives each string name a fixed int identifier through one public static final field per name,
 * with no methods or other state. Fields are listed in alphabetical order, and their values rise
 * strictly in that same order, from 2131623936 for the first name to 2131624302 for the last, so
 * no two fields share a value. Each field is a compile-time constant, so code that reads one has
 * the number copied into it when that code is compiled. A changed value therefore reaches callers
 * only after they are recompiled too.
 */
package biz.teltaren.librivox.resources;

/**
 * Declared final, so it cannot be subclassed. It declares no constructor, so the compiler supplies
 * a public no-argument one, but every member is static and is read through the class name, as in
 * StringIds.app_name, without creating an instance.
 */
public final class StringIds {
    /**
     * The abc_ names open the list because they sort before every other name. They run without a
     * gap from 2131623936 here to 2131623966 at abc_toolbar_collapse_description, 31 values in
     * all. No value inside that run is free, so a new abc_ name placed in sorted order would need
     * later values moved up, or else a value outside the run that breaks the ascending order.
     */
    public static final int abc_action_bar_home_description = 2131623936;
    public static final int abc_action_bar_home_description_format = 2131623937;
    public static final int abc_action_bar_home_subtitle_description_format = 2131623938;
    public static final int abc_action_bar_up_description = 2131623939;
    public static final int abc_action_menu_overflow_description = 2131623940;
    public static final int abc_action_mode_done = 2131623941;
    public static final int abc_activity_chooser_view_see_all = 2131623942;
    public static final int abc_activitychooserview_choose_application = 2131623943;
    public static final int abc_capital_off = 2131623944;
    public static final int abc_capital_on = 2131623945;
    /**
     * The twelve abc_font_family_ names take 2131623946 through 2131623957. Like every field here,
     * each one holds only an identifier number; the font or text that the name refers to is not
     * stored in this class.
     */
    public static final int abc_font_family_body_1_material = 2131623946;
    public static final int abc_font_family_body_2_material = 2131623947;
    public static final int abc_font_family_button_material = 2131623948;
    public static final int abc_font_family_caption_material = 2131623949;
    public static final int abc_font_family_display_1_material = 2131623950;
    public static final int abc_font_family_display_2_material = 2131623951;
    public static final int abc_font_family_display_3_material = 2131623952;
    public static final int abc_font_family_display_4_material = 2131623953;
    public static final int abc_font_family_headline_material = 2131623954;
    public static final int abc_font_family_menu_material = 2131623955;
    public static final int abc_font_family_subhead_material = 2131623956;
    public static final int abc_font_family_title_material = 2131623957;
    /**
     * abc_search_hint comes before the abc_searchview_ names because the ordering compares
     * characters by code, and the underscore ranks below lowercase letters. The same rule puts
     * abc_action_bar_home_description ahead of abc_action_bar_home_description_format, because a
     * name that is a prefix of another sorts first.
     */
    public static final int abc_search_hint = 2131623958;
    public static final int abc_searchview_description_clear = 2131623959;
    public static final int abc_searchview_description_query = 2131623960;
    public static final int abc_searchview_description_search = 2131623961;
    public static final int abc_searchview_description_submit = 2131623962;
    public static final int abc_searchview_description_voice = 2131623963;
    public static final int abc_shareactionprovider_share_with = 2131623964;
    public static final int abc_shareactionprovider_share_with_application = 2131623965;
    public static final int abc_toolbar_collapse_description = 2131623966;
    /**
     * about takes 2131623967, exactly one past abc_toolbar_collapse_description. The ascending run
     * therefore carries straight across the boundary from the abc_ names to the unprefixed ones
     * without a skipped value.
     */
    public static final int about = 2131623967;
    public static final int about_app = 2131623968;
    public static final int about_librivox = 2131623969;
    public static final int about_librivox_summary = 2131623970;
    /**
     * One value is skipped here: about_librivox_summary holds 2131623970 and add holds 2131623972,
     * so no field in this class maps to 2131623971. The skip does not affect lookups, because each
     * field is read by name and carries its own number. A new field given 2131623971 would keep
     * the ordering only if its name sorts between these two.
     */
    public static final int add = 2131623972;
    public static final int add_section = 2131623973;
    public static final int add_to = 2131623974;
    public static final int ads = 2131623975;
    public static final int ads_summary = 2131623976;
    public static final int alarm_dialog = 2131623977;
    public static final int alarm_scheduled = 2131623978;
    public static final int alarms = 2131623979;
    public static final int amazon_market_url = 2131623980;
    public static final int and = 2131623981;
    /**
     * Because they are constant expressions, fields such as app_name can serve as case labels in a
     * switch over an int, or inside other constant expressions. This holds only while each field
     * stays static and final and is initialised with a literal, as it is here.
     */
    public static final int app_name = 2131623982;
    public static final int appbar_scrolling_view_behavior = 2131623983;
    public static final int audio_service = 2131623984;
    public static final int authors = 2131623985;
    public static final int book = 2131623986;
    public static final int book_contents = 2131623987;
    public static final int book_view = 2131623988;
    public static final int bookmark = 2131623989;
    public static final int bookmarks = 2131623990;
    public static final int bottom_sheet_behavior = 2131623991;
    public static final int buffering = 2131623992;
    public static final int buy = 2131623993;
    public static final int by = 2131623994;
    public static final int cancel_download = 2131623995;
    public static final int cancel_download_menu = 2131623996;
    /**
     * The cast_ block spans 2131623997 at cast_ad_label to 2131624037 at cast_unmute, 41
     * consecutive values without a gap. Numeric suffixes such as the 10 and 30 in cast_forward_10
     * and cast_forward_30 are part of the name only. The values still follow alphabetical order,
     * so cast_forward is 2131624010, cast_forward_10 is 2131624011 and cast_forward_30 is
     * 2131624012.
     */
    public static final int cast_ad_label = 2131623997;
    public static final int cast_app_id = 2131623998;
    public static final int cast_casting_to_device = 2131623999;
    public static final int cast_closed_captions = 2131624000;
    public static final int cast_closed_captions_unavailable = 2131624001;
    public static final int cast_connecting_to_device = 2131624002;
    public static final int cast_disconnect = 2131624003;
    public static final int cast_expanded_controller_ad_image_description = 2131624004;
    public static final int cast_expanded_controller_ad_in_progress = 2131624005;
    public static final int cast_expanded_controller_background_image = 2131624006;
    public static final int cast_expanded_controller_live_stream_indicator = 2131624007;
    public static final int cast_expanded_controller_loading = 2131624008;
    public static final int cast_expanded_controller_skip_ad_label = 2131624009;
    public static final int cast_forward = 2131624010;
    public static final int cast_forward_10 = 2131624011;
    public static final int cast_forward_30 = 2131624012;
    public static final int cast_intro_overlay_button_text = 2131624013;
    public static final int cast_invalid_stream_duration_text = 2131624014;
    public static final int cast_invalid_stream_position_text = 2131624015;
    public static final int cast_mute = 2131624016;
    public static final int cast_notification_connected_message = 2131624017;
    public static final int cast_notification_connecting_message = 2131624018;
    public static final int cast_notification_disconnect = 2131624019;
    public static final int cast_pause = 2131624020;
    public static final int cast_play = 2131624021;
    public static final int cast_rewind = 2131624022;
    public static final int cast_rewind_10 = 2131624023;
    public static final int cast_rewind_30 = 2131624024;
    public static final int cast_seek_bar = 2131624025;
    public static final int cast_skip_next = 2131624026;
    public static final int cast_skip_prev = 2131624027;
    public static final int cast_stop = 2131624028;
    public static final int cast_stop_live_stream = 2131624029;
    public static final int cast_tracks_chooser_dialog_audio = 2131624030;
    public static final int cast_tracks_chooser_dialog_cancel = 2131624031;
    public static final int cast_tracks_chooser_dialog_closed_captions = 2131624032;
    public static final int cast_tracks_chooser_dialog_default_track_name = 2131624033;
    public static final int cast_tracks_chooser_dialog_none = 2131624034;
    public static final int cast_tracks_chooser_dialog_ok = 2131624035;
    public static final int cast_tracks_chooser_dialog_subtitles = 2131624036;
    public static final int cast_unmute = 2131624037;
    public static final int channel_audio_description = 2131624038;
    public static final int channel_audio_name = 2131624039;
    public static final int channel_downloads_description = 2131624040;
    public static final int channel_downloads_name = 2131624041;
    public static final int chapter = 2131624042;
    public static final int character_counter_pattern = 2131624043;
    public static final int close = 2131624044;
    public static final int coachmark_press_book = 2131624045;
    /**
     * The common_ run covers 2131624046 to 2131624062, seventeen values with no gap. Its longer
     * names sort ahead of common_open_on_phone and common_signin_button_text and are numbered in
     * that order.
     */
    public static final int common_google_play_services_enable_button = 2131624046;
    public static final int common_google_play_services_enable_text = 2131624047;
    public static final int common_google_play_services_enable_title = 2131624048;
    public static final int common_google_play_services_install_button = 2131624049;
    public static final int common_google_play_services_install_text = 2131624050;
    public static final int common_google_play_services_install_title = 2131624051;
    public static final int common_google_play_services_notification_ticker = 2131624052;
    public static final int common_google_play_services_unknown_issue = 2131624053;
    public static final int common_google_play_services_unsupported_text = 2131624054;
    public static final int common_google_play_services_update_button = 2131624055;
    public static final int common_google_play_services_update_text = 2131624056;
    public static final int common_google_play_services_update_title = 2131624057;
    public static final int common_google_play_services_updating_text = 2131624058;
    public static final int common_google_play_services_wear_update_text = 2131624059;
    public static final int common_open_on_phone = 2131624060;
    public static final int common_signin_button_text = 2131624061;
    public static final int common_signin_button_text_long = 2131624062;
    public static final int contribute = 2131624063;
    public static final int copy = 2131624064;
    public static final int create = 2131624065;
    public static final int current_country = 2131624066;
    public static final int data_saver_details = 2131624067;
    public static final int data_saver_title = 2131624068;
    /**
     * 2131624069 is skipped between data_saver_title at 2131624068 and delete at 2131624070. This
     * is the second skip so far, after 2131623971, so from delete onward each value sits two above
     * a count that started at 2131623936 with no skips.
     */
    public static final int delete = 2131624070;
    public static final int delete_files = 2131624071;
    public static final int delete_files_dialog = 2131624072;
    public static final int deleted_text = 2131624073;
    public static final int description = 2131624074;
    public static final int disable = 2131624075;
    public static final int display_name = 2131624076;
    public static final int display_name_details = 2131624077;
    public static final int display_settings = 2131624078;
    public static final int dont_ask = 2131624079;
    public static final int download = 2131624080;
    public static final int download_cancelled = 2131624081;
    public static final int download_complete = 2131624082;
    public static final int download_fail_device = 2131624083;
    public static final int download_fail_network = 2131624084;
    public static final int download_location = 2131624085;
    public static final int download_location_summary = 2131624086;
    public static final int download_no_wifi = 2131624087;
    public static final int download_retail = 2131624088;
    public static final int download_retail_prompt = 2131624089;
    public static final int download_service = 2131624090;
    public static final int downloaded_icon = 2131624091;
    public static final int downloading = 2131624092;
    public static final int ebook = 2131624093;
    public static final int edit = 2131624094;
    public static final int edit_book_list = 2131624095;
    public static final int edit_bookmark = 2131624096;
    public static final int enable = 2131624097;
    public static final int end_of_chapter = 2131624098;
    public static final int exit = 2131624099;
    public static final int exit_download_no_star = 2131624100;
    public static final int external_storage = 2131624101;
    public static final int facebook_app_id = 2131624102;
    public static final int family_friendly = 2131624103;
    public static final int family_friendly_summary = 2131624104;
    public static final int fast_forward = 2131624105;
    public static final int feedback = 2131624106;
    public static final int feedback_email_subject = 2131624107;
    public static final int feedback_summary = 2131624108;
    public static final int feedback_thanks = 2131624109;
    public static final int filter = 2131624110;
    /**
     * filter holds 2131624110 and free_book holds 2131624112, which leaves 2131624111 unassigned.
     * The order of names is unaffected; only the spacing of the numbers changes.
     */
    public static final int free_book = 2131624112;
    public static final int free_bytes = 2131624113;
    public static final int full_screen = 2131624114;
    /**
     * Two values, 2131624115 and 2131624116, are unassigned between full_screen at 2131624114 and
     * general_settings at 2131624117. The only wider skip is the three-value one that follows a
     * few fields later.
     */
    public static final int general_settings = 2131624117;
    public static final int genres = 2131624118;
    public static final int google_account = 2131624119;
    public static final int google_account_summary = 2131624120;
    /**
     * Three values, 2131624121 to 2131624123, are unassigned between the field holding 2131624120
     * and this one at 2131624124. One more value, 2131624128, is unassigned just before got_it.
     */
    public static final int google_dialog_message = 2131624124;
    public static final int google_dialog_pre_buy = 2131624125;
    public static final int google_dialog_secondary = 2131624126;
    public static final int google_market_url = 2131624127;
    public static final int got_it = 2131624129;
    public static final int gutebooks_not_found = 2131624130;
    public static final int gutebooks_not_found_details = 2131624131;
    public static final int internal_storage = 2131624132;
    public static final int language_dialog_title = 2131624133;
    public static final int languages = 2131624134;
    public static final int languages_summary = 2131624135;
    public static final int library = 2131624136;
    public static final int librivox_preferences = 2131624137;
    public static final int list_name = 2131624138;
    public static final int listen = 2131624139;
    public static final int listen_no_wifi = 2131624140;
    public static final int load = 2131624141;
    public static final int load_error = 2131624142;
    public static final int load_more = 2131624143;
    public static final int loading = 2131624144;
    public static final int loading_book = 2131624145;
    public static final int logged_in = 2131624146;
    public static final int login_fail = 2131624147;
    public static final int media_browser_no_results_details = 2131624148;
    public static final int media_route_menu_title = 2131624149;
    public static final int menu_refresh = 2131624150;
    public static final int more = 2131624151;
    public static final int more_categories = 2131624152;
    /**
     * The mr_ names run from 2131624153 to 2131624173, 21 values without a gap. Within them, the
     * mr_button_, mr_cast_button_, mr_chooser_, mr_controller_, mr_system_ and mr_user_ groups
     * follow each other in plain alphabetical order.
     */
    public static final int mr_button_content_description = 2131624153;
    public static final int mr_cast_button_connected = 2131624154;
    public static final int mr_cast_button_connecting = 2131624155;
    public static final int mr_cast_button_disconnected = 2131624156;
    public static final int mr_chooser_searching = 2131624157;
    public static final int mr_chooser_title = 2131624158;
    public static final int mr_controller_album_art = 2131624159;
    public static final int mr_controller_casting_screen = 2131624160;
    public static final int mr_controller_close_description = 2131624161;
    public static final int mr_controller_collapse_group = 2131624162;
    public static final int mr_controller_disconnect = 2131624163;
    public static final int mr_controller_expand_group = 2131624164;
    public static final int mr_controller_no_info_available = 2131624165;
    public static final int mr_controller_no_media_selected = 2131624166;
    public static final int mr_controller_pause = 2131624167;
    public static final int mr_controller_play = 2131624168;
    public static final int mr_controller_stop = 2131624169;
    public static final int mr_controller_stop_casting = 2131624170;
    public static final int mr_controller_volume_slider = 2131624171;
    public static final int mr_system_route_name = 2131624172;
    public static final int mr_user_route_category_name = 2131624173;
    public static final int name = 2131624174;
    public static final int name_copy = 2131624175;
    /**
     * negative_ten_db, ten_db and zero_db get 2131624176, 2131624288 and 2131624302 purely from
     * where their names sort. Nothing in these values relates one of them to another beyond that
     * order.
     */
    public static final int negative_ten_db = 2131624176;
    public static final int network = 2131624177;
    public static final int new_books = 2131624178;
    public static final int new_list = 2131624179;
    public static final int no = 2131624180;
    public static final int no_accounts = 2131624181;
    public static final int no_alarms = 2131624182;
    public static final int no_authors = 2131624183;
    public static final int no_book = 2131624184;
    public static final int no_bookmarks = 2131624185;
    public static final int no_books_found = 2131624186;
    public static final int no_email = 2131624187;
    public static final int no_market = 2131624188;
    public static final int no_recent = 2131624189;
    public static final int no_results = 2131624190;
    public static final int no_saved_transaction = 2131624191;
    public static final int no_service = 2131624192;
    public static final int no_stars = 2131624193;
    public static final int no_wifi = 2131624194;
    public static final int no_wifi_download = 2131624195;
    public static final int no_wifi_download_summary = 2131624196;
    public static final int no_wifi_play = 2131624197;
    public static final int no_wifi_play_summary = 2131624198;
    public static final int normalize_volume = 2131624199;
    public static final int normalize_volume_summary = 2131624200;
    public static final int not_shared = 2131624201;
    public static final int now_playing = 2131624202;
    public static final int open = 2131624203;
    public static final int password_toggle_content_description = 2131624204;
    public static final int path_password_eye = 2131624205;
    public static final int path_password_eye_mask_strike_through = 2131624206;
    public static final int path_password_eye_mask_visible = 2131624207;
    public static final int path_password_strike_through = 2131624208;
    public static final int pause = 2131624209;
    public static final int payment_confirmation_fail = 2131624210;
    public static final int percent_complete = 2131624211;
    public static final int play = 2131624212;
    public static final int please_wait = 2131624213;
    public static final int preferences = 2131624214;
    /**
     * 2131624215 is unassigned between preferences at 2131624214 and public_list at 2131624216.
     * After this point the values run without any further skip to the end of the class, 87 fields
     * from 2131624216 to 2131624302.
     */
    public static final int public_list = 2131624216;
    public static final int public_list_details = 2131624217;
    public static final int rate = 2131624218;
    public static final int rate_app = 2131624219;
    public static final int rate_app_question = 2131624220;
    public static final int rate_app_summary = 2131624221;
    public static final int rate_review = 2131624222;
    public static final int read_by = 2131624223;
    public static final int recent = 2131624224;
    public static final int related_books = 2131624225;
    public static final int reload = 2131624226;
    public static final int remember = 2131624227;
    public static final int remove_download = 2131624228;
    public static final int remove_download_prompt_book = 2131624229;
    public static final int remove_downloads = 2131624230;
    public static final int remove_downloads_summary = 2131624231;
    public static final int remove_from = 2131624232;
    public static final int resend_purchase = 2131624233;
    public static final int reset_saved_data = 2131624234;
    public static final int reset_saved_data_ack = 2131624235;
    public static final int reset_saved_data_question = 2131624236;
    public static final int reset_saved_data_summary = 2131624237;
    public static final int reset_saved_data_warning = 2131624238;
    public static final int resume_download = 2131624239;
    public static final int review_body = 2131624240;
    public static final int review_title = 2131624241;
    public static final int reviews = 2131624242;
    public static final int rewind = 2131624243;
    /**
     * s1 to s6 take 2131624244 to 2131624249 in digit order. The names sort as text, so a name
     * such as s10 would sort before s2 and not after s6.
     */
    public static final int s1 = 2131624244;
    public static final int s2 = 2131624245;
    public static final int s3 = 2131624246;
    public static final int s4 = 2131624247;
    public static final int s5 = 2131624248;
    public static final int s6 = 2131624249;
    public static final int same_author = 2131624250;
    public static final int same_reader = 2131624251;
    public static final int sample = 2131624252;
    public static final int saving = 2131624253;
    public static final int search = 2131624254;
    public static final int search_failed = 2131624255;
    public static final int search_for_books = 2131624256;
    public static final int search_hint = 2131624257;
    public static final int search_load_error = 2131624258;
    public static final int search_menu_title = 2131624259;
    public static final int searching = 2131624260;
    public static final int select_account = 2131624261;
    public static final int select_author = 2131624262;
    public static final int select_book = 2131624263;
    public static final int select_country = 2131624264;
    public static final int select_country_summary = 2131624265;
    public static final int select_download_location = 2131624266;
    public static final int select_genre = 2131624267;
    public static final int select_list = 2131624268;
    public static final int selected_languages = 2131624269;
    public static final int sending_review = 2131624270;
    public static final int server_error = 2131624271;
    public static final int set_rating = 2131624272;
    public static final int set_user_name = 2131624273;
    public static final int shake_to_extend = 2131624274;
    public static final int share = 2131624275;
    public static final int shared = 2131624276;
    public static final int show_paid = 2131624277;
    public static final int show_paid_summary = 2131624278;
    public static final int similar_to = 2131624279;
    public static final int sleep = 2131624280;
    public static final int sleep_dialog = 2131624281;
    public static final int sleep_timer_shake = 2131624282;
    public static final int sleep_timer_shake_summary = 2131624283;
    public static final int star_book = 2131624284;
    public static final int starred = 2131624285;
    public static final int status_bar_notification_info_overflow = 2131624286;
    public static final int tap_to_retry = 2131624287;
    public static final int ten_db = 2131624288;
    public static final int tertiary_storage = 2131624289;
    public static final int thumbs_down = 2131624290;
    public static final int thumbs_up = 2131624291;
    public static final int top = 2131624292;
    public static final int top_free = 2131624293;
    public static final int top_paid = 2131624294;
    public static final int unable_to_get_audio_focus = 2131624295;
    public static final int unknown = 2131624296;
    public static final int unstar_book = 2131624297;
    public static final int user_name_details = 2131624298;
    public static final int volume_normalization_explanation = 2131624299;
    public static final int volume_normalization_level = 2131624300;
    public static final int yes = 2131624301;
    /**
     * zero_db closes the list with 2131624302, the highest value in the class. A name sorting
     * after it would need a larger value to keep the ascending order, and that value must stay
     * within int range, whose maximum of 2147483647 is about 15.9 million above this one.
     */
    public static final int zero_db = 2131624302;
}
