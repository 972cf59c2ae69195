/*
 * Lists one public compile-time int constant per view name, giving a single place to read each
 * view's numeric id, with no methods and no state to manage. The fields are static, final and
 * initialised from int literals, so they are constant variables: compiled callers embed the
 * numbers directly, and the fields are legal as switch case labels. Values rise strictly from
 * 2131296262 at the top to 2131296661 at the bottom, which makes every value unique within the
 * class. Some names, such as book_contents or listen, also appear in LayoutIds with different
 * numbers, so the class name is what tells them apart.
 */
package biz.teltaren.librivox.resources;

/**
 * Resource ids of the app's views.
 */
public final class ViewIds {

    /**
     * Being first, 2131296262 is the smallest view id; like every value below it, it is positive
     * and not 0, so 0 stays free as a "no view" marker for callers.
     */
    public static final int action0 = 2131296262;
    public static final int action_bar = 2131296263;
    public static final int action_bar_activity_content = 2131296264;
    public static final int action_bar_container = 2131296265;
    public static final int action_bar_root = 2131296266;
    public static final int action_bar_spinner = 2131296267;
    public static final int action_bar_subtitle = 2131296268;
    public static final int action_bar_title = 2131296269;
    public static final int action_container = 2131296270;
    public static final int action_context_bar = 2131296271;
    public static final int action_divider = 2131296272;
    public static final int action_image = 2131296273;
    public static final int action_menu_divider = 2131296274;
    public static final int action_menu_presenter = 2131296275;
    public static final int action_mode_bar = 2131296276;
    public static final int action_mode_bar_stub = 2131296277;
    public static final int action_mode_close_button = 2131296278;
    public static final int action_text = 2131296279;
    public static final int actions = 2131296280;
    public static final int activity_chooser_view_content = 2131296281;
    public static final int ad_companion_view = 2131296282;
    public static final int ad_container = 2131296283;
    public static final int ad_image_view = 2131296284;
    public static final int ad_in_progress_label = 2131296285;
    public static final int ad_label = 2131296286;
    public static final int add = 2131296287;
    public static final int add_button = 2131296288;
    public static final int adjust_height = 2131296289;
    public static final int adjust_width = 2131296290;
    public static final int admob_view = 2131296291;
    /**
     * The values are not contiguous: 2131296291 on the line above is followed by 2131296293 here,
     * so an id must be read from its named field rather than computed from its place in the list.
     */
    public static final int alarm_time = 2131296293;
    public static final int album_cover = 2131296294;
    public static final int alertTitle = 2131296295;
    /**
     * A wider step follows, from 2131296295 to 2131296304, nine apart, which any range or offset
     * arithmetic over these ids would have to allow for.
     */
    public static final int async = 2131296304;
    public static final int audio_list_view = 2131296305;
    public static final int author = 2131296306;
    public static final int author_name = 2131296307;
    public static final int auto = 2131296308;
    public static final int background_image_view = 2131296309;
    public static final int background_place_holder_image_view = 2131296310;
    public static final int blocking = 2131296312;
    public static final int blurred_background_image_view = 2131296313;
    /**
     * Shares its name with LayoutIds.book_contents, but the numbers differ (2131296314 here,
     * 2131492898 there), so with static imports of both classes the bare name fails to compile
     * when used and the qualified form is required.
     */
    public static final int book_contents = 2131296314;
    public static final int book_downloaded_icon = 2131296315;
    public static final int book_name = 2131296316;
    public static final int book_title = 2131296317;
    /**
     * bookmarkButton (2131296318) and bookmark_name (2131296319) are adjacent in value but are two
     * independent constants; changing one leaves the other as it is.
     */
    public static final int bookmarkButton = 2131296318;
    public static final int bookmark_name = 2131296319;
    public static final int books = 2131296320;
    public static final int bottom = 2131296321;
    /**
     * button (2131296322), buttonPanel (2131296323) and buttons (2131296329) are three separate
     * constants despite the shared prefix; picking the wrong one compiles fine because all are
     * plain ints, so the compiler gives no warning.
     */
    public static final int button = 2131296322;
    public static final int buttonPanel = 2131296323;
    /**
     * button_0 to button_3 occupy the consecutive values 2131296324 to 2131296327, so button_0 + 2
     * equals button_2 as declared; code that relies on that needs the four values to stay an
     * unbroken run.
     */
    public static final int button_0 = 2131296324;
    public static final int button_1 = 2131296325;
    public static final int button_2 = 2131296326;
    public static final int button_3 = 2131296327;
    /**
     * Distinct from cast_button_type_play_pause_toggle further down: 2131296328 here against
     * 2131296337 there.
     */
    public static final int button_play_pause_toggle = 2131296328;
    public static final int buttons = 2131296329;
    public static final int cancel = 2131296330;
    public static final int cancel_action = 2131296331;
    public static final int cast_button_type_closed_caption = 2131296332;
    public static final int cast_button_type_custom = 2131296333;
    public static final int cast_button_type_empty = 2131296334;
    public static final int cast_button_type_forward_30_seconds = 2131296335;
    public static final int cast_button_type_mute_toggle = 2131296336;
    public static final int cast_button_type_play_pause_toggle = 2131296337;
    public static final int cast_button_type_rewind_30_seconds = 2131296338;
    public static final int cast_button_type_skip_next = 2131296339;
    public static final int cast_button_type_skip_previous = 2131296340;
    public static final int cast_featurehighlight_help_text_body_view = 2131296341;
    public static final int cast_featurehighlight_help_text_header_view = 2131296342;
    public static final int cast_featurehighlight_view = 2131296343;
    public static final int cast_notification_id = 2131296344;
    public static final int category = 2131296345;
    public static final int center = 2131296346;
    /**
     * Another break in the run, from 2131296346 to 2131296349.
     */
    public static final int chapter = 2131296349;
    public static final int chapter_check_box = 2131296350;
    public static final int chapter_spinner = 2131296351;
    public static final int checkbox = 2131296352;
    public static final int chronometer = 2131296353;
    /**
     * Values skip twice in a row around here: 2131296353 on the line above, then 2131296356, then
     * 2131296358 on the next line.
     */
    public static final int coach_mark_master_view = 2131296356;
    public static final int contact = 2131296358;
    public static final int container = 2131296359;
    public static final int container_all = 2131296360;
    public static final int container_current = 2131296361;
    public static final int contentPanel = 2131296362;
    /**
     * The step from 2131296362 to 2131296369 is seven apart, one of the larger gaps in this class.
     */
    public static final int controllers = 2131296369;
    public static final int coordinator = 2131296370;
    public static final int cover_image = 2131296371;
    public static final int crash_reporting_present = 2131296372;
    public static final int creator = 2131296373;
    /**
     * currentPosition (2131296374) and current_position (2131296375) differ only in spelling and
     * by one in value; they are distinct ids, so each reference has to use the exact spelling of
     * the one it means.
     */
    public static final int currentPosition = 2131296374;
    public static final int current_position = 2131296375;
    public static final int custom = 2131296376;
    public static final int customPanel = 2131296377;
    public static final int dark = 2131296378;
    public static final int date = 2131296379;
    public static final int decor_content_parent = 2131296380;
    public static final int default_activity_button = 2131296381;
    public static final int demote_common_words = 2131296382;
    public static final int demote_rfc822_hostnames = 2131296383;
    public static final int description = 2131296384;
    public static final int design_bottom_sheet = 2131296385;
    /**
     * Also named in LayoutIds, where design_menu_item_action_area is 2131492925; here it is
     * 2131296386, and the _stub variant on the next line is 2131296387.
     */
    public static final int design_menu_item_action_area = 2131296386;
    public static final int design_menu_item_action_area_stub = 2131296387;
    public static final int design_menu_item_text = 2131296388;
    public static final int design_navigation_view = 2131296389;
    public static final int divider_text = 2131296391;
    public static final int dont_ask = 2131296392;
    public static final int download_progress = 2131296393;
    public static final int downloaded_icon = 2131296394;
    public static final int duration = 2131296395;
    public static final int edit_query = 2131296396;
    public static final int email = 2131296397;
    public static final int empty_message = 2131296398;
    public static final int enabled = 2131296399;
    public static final int end = 2131296400;
    public static final int end_padder = 2131296401;
    public static final int end_text = 2131296402;
    /**
     * The run breaks again, from 2131296402 to 2131296405.
     */
    public static final int error_layout = 2131296405;
    public static final int error_message = 2131296406;
    public static final int error_text = 2131296407;
    public static final int expand = 2131296409;
    public static final int expand_activities_button = 2131296410;
    public static final int expanded_controller_layout = 2131296411;
    public static final int expanded_menu = 2131296412;
    public static final int explanation = 2131296413;
    public static final int ffButton = 2131296414;
    public static final int fill = 2131296415;
    public static final int filter_button = 2131296418;
    public static final int fixed = 2131296419;
    public static final int forever = 2131296420;
    public static final int ghost_view = 2131296421;
    public static final int got_it = 2131296422;
    public static final int home = 2131296423;
    public static final int html = 2131296425;
    public static final int icon = 2131296426;
    public static final int icon_group = 2131296427;
    public static final int icon_only = 2131296428;
    public static final int icon_uri = 2131296429;
    public static final int icon_view = 2131296430;
    public static final int image = 2131296432;
    public static final int index_entity_types = 2131296433;
    public static final int info = 2131296434;
    public static final int instant_message = 2131296435;
    public static final int intent_action = 2131296436;
    public static final int intent_activity = 2131296437;
    public static final int intent_data = 2131296438;
    public static final int intent_data_id = 2131296439;
    public static final int intent_extra_data = 2131296440;
    public static final int italic = 2131296441;
    public static final int item_touch_helper_previous_elevation = 2131296442;
    public static final int largeLabel = 2131296443;
    public static final int large_icon_uri = 2131296444;
    public static final int left = 2131296445;
    public static final int library_background = 2131296446;
    public static final int light = 2131296447;
    public static final int line1 = 2131296448;
    public static final int line3 = 2131296449;
    public static final int listMode = 2131296450;
    public static final int list_item = 2131296451;
    public static final int list_name = 2131296452;
    /**
     * listen repeats a LayoutIds name; here it is 2131296453, there 2131492940, and passing one
     * where the other is meant still compiles since both are int.
     */
    public static final int listen = 2131296453;
    public static final int listings = 2131296454;
    public static final int live_stream_indicator = 2131296455;
    public static final int live_stream_seek_bar = 2131296456;
    public static final int loading_indicator = 2131296457;
    public static final int long_press = 2131296458;
    public static final int mainlayout = 2131296459;
    public static final int masked = 2131296460;
    public static final int match_global_nicknames = 2131296461;
    public static final int media_actions = 2131296462;
    public static final int media_route_menu_item = 2131296463;
    public static final int menu_delete = 2131296464;
    public static final int menu_download = 2131296465;
    public static final int menu_ebook = 2131296466;
    public static final int menu_edit = 2131296467;
    public static final int menu_load = 2131296468;
    public static final int menu_preferences = 2131296469;
    public static final int menu_refresh = 2131296470;
    public static final int menu_remove_downloads = 2131296471;
    public static final int menu_search = 2131296472;
    public static final int menu_share = 2131296473;
    public static final int menu_sleep = 2131296474;
    public static final int menu_star = 2131296475;
    public static final int message = 2131296476;
    public static final int metadata = 2131296477;
    /**
     * Skips one value, from 2131296477 to 2131296479.
     */
    public static final int mini = 2131296479;
    public static final int mr_art = 2131296480;
    public static final int mr_chooser_list = 2131296481;
    public static final int mr_chooser_route_desc = 2131296482;
    public static final int mr_chooser_route_icon = 2131296483;
    public static final int mr_chooser_route_name = 2131296484;
    public static final int mr_chooser_title = 2131296485;
    public static final int mr_close = 2131296486;
    public static final int mr_control_divider = 2131296487;
    public static final int mr_control_playback_ctrl = 2131296488;
    public static final int mr_control_subtitle = 2131296489;
    public static final int mr_control_title = 2131296490;
    public static final int mr_control_title_container = 2131296491;
    public static final int mr_custom_control = 2131296492;
    public static final int mr_default_control = 2131296493;
    public static final int mr_dialog_area = 2131296494;
    public static final int mr_expandable_area = 2131296495;
    public static final int mr_group_expand_collapse = 2131296496;
    public static final int mr_media_main_control = 2131296497;
    public static final int mr_name = 2131296498;
    /**
     * mr_playback_control is 2131296499 here and 2131492946 in LayoutIds; mr_volume_control two
     * lines down is 2131296501 here and 2131492947 there, so both pairs need the class prefix when
     * both classes are imported.
     */
    public static final int mr_playback_control = 2131296499;
    public static final int mr_title_bar = 2131296500;
    public static final int mr_volume_control = 2131296501;
    public static final int mr_volume_group_list = 2131296502;
    public static final int mr_volume_item_icon = 2131296503;
    public static final int mr_volume_slider = 2131296504;
    public static final int multiply = 2131296505;
    public static final int name = 2131296506;
    public static final int navigation_header_container = 2131296507;
    public static final int negative_button = 2131296508;
    /**
     * Skips one value, from 2131296508 to 2131296510.
     */
    public static final int none = 2131296510;
    public static final int normal = 2131296511;
    public static final int notification_background = 2131296512;
    public static final int notification_main_column = 2131296513;
    public static final int notification_main_column_container = 2131296514;
    /**
     * now_playing is 2131296515 here and 2131492964 in LayoutIds, while now_playing_wrapper on the
     * next line is a separate id, 2131296516.
     */
    public static final int now_playing = 2131296515;
    public static final int now_playing_wrapper = 2131296516;
    public static final int ok = 2131296517;
    public static final int omnibox_title_section = 2131296518;
    public static final int omnibox_url_section = 2131296519;
    public static final int open_button = 2131296520;
    public static final int overlay = 2131296521;
    public static final int padding_top = 2131296522;
    public static final int pager = 2131296523;
    public static final int parallax = 2131296524;
    public static final int parentPanel = 2131296525;
    public static final int parent_matrix = 2131296526;
    public static final int pin = 2131296527;
    public static final int plain = 2131296528;
    /**
     * playButton (2131296529), play_button (2131296530), play_button_wrapper (2131296531) and
     * play_layout (2131296532) are four distinct ids, each one apart from the next.
     */
    public static final int playButton = 2131296529;
    public static final int play_button = 2131296530;
    public static final int play_button_wrapper = 2131296531;
    public static final int play_layout = 2131296532;
    public static final int position = 2131296533;
    public static final int positive_button = 2131296534;
    public static final int price = 2131296535;
    /**
     * progress, progressBar, progress_bar, progress_circular, progress_horizontal and progressbar
     * take the six values 2131296536 to 2131296541; progressBar and progressbar differ only in
     * letter case, and because Java names are case-sensitive both compile and refer to different
     * numbers.
     */
    public static final int progress = 2131296536;
    public static final int progressBar = 2131296537;
    public static final int progress_bar = 2131296538;
    public static final int progress_circular = 2131296539;
    public static final int progress_horizontal = 2131296540;
    public static final int progressbar = 2131296541;
    public static final int public_check = 2131296542;
    public static final int public_details = 2131296543;
    public static final int purchase_button = 2131296544;
    public static final int radio = 2131296545;
    public static final int rate = 2131296546;
    public static final int rate_and_review = 2131296547;
    public static final int ratereview = 2131296548;
    public static final int ratingbar = 2131296549;
    public static final int reader_name = 2131296550;
    public static final int refresh = 2131296551;
    public static final int reload_button = 2131296552;
    public static final int result_list = 2131296553;
    public static final int review_author = 2131296554;
    public static final int review_body = 2131296555;
    public static final int review_name = 2131296556;
    public static final int review_title = 2131296557;
    public static final int rewButton = 2131296558;
    public static final int rfc822 = 2131296559;
    public static final int right = 2131296560;
    public static final int right_arrow = 2131296561;
    public static final int right_icon = 2131296562;
    public static final int right_side = 2131296563;
    public static final int root = 2131296564;
    public static final int row_chapter_name = 2131296565;
    public static final int row_text = 2131296566;
    public static final int save_image_matrix = 2131296567;
    public static final int save_non_transition_alpha = 2131296568;
    public static final int save_scale_type = 2131296569;
    public static final int screen = 2131296570;
    /**
     * Skips one value, from 2131296570 to 2131296572.
     */
    public static final int scrollIndicatorDown = 2131296572;
    public static final int scrollIndicatorUp = 2131296573;
    public static final int scrollView = 2131296574;
    public static final int scrollable = 2131296575;
    public static final int search_badge = 2131296576;
    public static final int search_bar = 2131296577;
    public static final int search_box = 2131296578;
    public static final int search_button = 2131296579;
    public static final int search_close_btn = 2131296580;
    public static final int search_edit_frame = 2131296581;
    public static final int search_go_btn = 2131296582;
    public static final int search_mag_icon = 2131296583;
    public static final int search_plate = 2131296584;
    public static final int search_src_text = 2131296585;
    public static final int search_voice_btn = 2131296586;
    /**
     * seekBar (2131296587), seekLayout (2131296588), seek_bar (2131296589) and seek_bar_controls
     * (2131296590) are four separate ids; seekBar and seek_bar differ only by case and underscore,
     * so a typo between them still compiles.
     */
    public static final int seekBar = 2131296587;
    public static final int seekLayout = 2131296588;
    public static final int seek_bar = 2131296589;
    public static final int seek_bar_controls = 2131296590;
    public static final int select_dialog_listview = 2131296591;
    public static final int settings_fragment = 2131296592;
    public static final int shortcut = 2131296593;
    /**
     * Jumps by four, from 2131296593 to 2131296597.
     */
    public static final int sleepTime = 2131296597;
    public static final int smallLabel = 2131296598;
    public static final int snackbar_action = 2131296599;
    public static final int snackbar_text = 2131296600;
    public static final int spacer = 2131296602;
    public static final int split_action_bar = 2131296603;
    public static final int src_atop = 2131296604;
    public static final int src_in = 2131296605;
    public static final int src_over = 2131296606;
    public static final int standard = 2131296607;
    public static final int star = 2131296608;
    public static final int start = 2131296609;
    public static final int start_text = 2131296610;
    public static final int status_bar_latest_event_content = 2131296611;
    public static final int status_text = 2131296612;
    public static final int submenuarrow = 2131296613;
    public static final int submit_area = 2131296614;
    public static final int subtitle_view = 2131296615;
    public static final int tabMode = 2131296616;
    public static final int tab_host = 2131296617;
    public static final int tail_message = 2131296618;
    /**
     * text (2131296619), text1 (2131296620) and text2 (2131296621) are distinct consecutive
     * values; text1 + 1 equals text2 only while no declaration sits between them.
     */
    public static final int text = 2131296619;
    public static final int text1 = 2131296620;
    public static final int text2 = 2131296621;
    public static final int textSpacerNoButtons = 2131296622;
    public static final int textSpacerNoTitle = 2131296623;
    public static final int textTitle = 2131296624;
    public static final int text_input_password_toggle = 2131296625;
    public static final int text_list_view = 2131296626;
    public static final int textinput_counter = 2131296627;
    public static final int textinput_error = 2131296628;
    public static final int thing_proto = 2131296629;
    public static final int thumb_container = 2131296630;
    public static final int thumbs_down = 2131296631;
    public static final int thumbs_up = 2131296632;
    public static final int time = 2131296633;
    public static final int time_picker = 2131296634;
    public static final int title = 2131296635;
    public static final int titleDividerNoCustom = 2131296636;
    public static final int title_template = 2131296637;
    public static final int title_view = 2131296638;
    public static final int toolbar = 2131296639;
    public static final int top = 2131296640;
    public static final int topPanel = 2131296641;
    public static final int touch_outside = 2131296642;
    public static final int transition_current_scene = 2131296643;
    public static final int transition_layout_save = 2131296644;
    public static final int transition_position = 2131296645;
    public static final int transition_scene_layoutid_cache = 2131296646;
    public static final int transition_transform = 2131296647;
    public static final int uniform = 2131296648;
    public static final int up = 2131296649;
    public static final int url = 2131296650;
    /**
     * Skips one value, from 2131296650 to 2131296652.
     */
    public static final int user_name = 2131296652;
    public static final int user_name_details = 2131296653;
    public static final int view_offset_helper = 2131296654;
    public static final int visible = 2131296655;
    public static final int volume_item_container = 2131296656;
    public static final int volume_popup = 2131296657;
    public static final int volume_seekbar = 2131296658;
    public static final int wide = 2131296659;
    /**
     * Last and largest value, 2131296661, following a skipped 2131296660; it is still below
     * 2131492864, the smallest LayoutIds value, so the two classes' ranges do not overlap, a
     * number from either class can be told apart by comparing it with that bound, and ids from
     * both can share one switch without clashing labels.
     */
    public static final int wrap_content = 2131296661;

}
