/*
 * Named int ids for string resources, gathered in one final class so code can refer to them by
 * name, as LanguageChooser does with language_dialog_title.
 */
package biz.teltaren.catalogbase;

/**
 * Each field is public static final with a literal initializer, so it is a compile-time constant
 * that the Java compiler copies into every class reading it; a changed value reaches those classes
 * only when they are recompiled too.
 */
public final class StringIds {
    /**
     * Every constant is a plain int, so passing one where another kind of resource id is expected
     * still compiles; the name is the only guide to what it refers to.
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
     * Entries run in name order, prefixed names first, and values rise in that same order but skip
     * numbers between some entries, so a value cannot be worked out from a name's position.
     */
    public static final int add = 2131623972;
    public static final int and = 2131623981;
    public static final int by = 2131623994;
    public static final int copy = 2131624064;
    public static final int create = 2131624065;
    public static final int delete = 2131624070;
    public static final int delete_files = 2131624071;
    public static final int display_name = 2131624076;
    public static final int download = 2131624080;
    public static final int edit = 2131624094;
    public static final int edit_book_list = 2131624095;
    public static final int external_storage = 2131624101;
    public static final int filter = 2131624110;
    public static final int free_bytes = 2131624113;
    public static final int got_it = 2131624129;
    public static final int internal_storage = 2131624132;
    /**
     * Title that LanguageChooser.createDialog sets on the language dialog.
     */
    public static final int language_dialog_title = 2131624133;
    public static final int languages = 2131624134;
    public static final int languages_summary = 2131624135;
    public static final int list_name = 2131624138;
    public static final int loading = 2131624144;
    public static final int more_categories = 2131624152;
    public static final int new_list = 2131624179;
    public static final int no = 2131624180;
    public static final int no_results = 2131624190;
    public static final int open = 2131624203;
    public static final int preferences = 2131624214;
    public static final int public_list = 2131624216;
    public static final int public_list_details = 2131624217;
    public static final int read_by = 2131624223;
    public static final int related_books = 2131624225;
    public static final int reload = 2131624226;
    public static final int remove_download = 2131624228;
    public static final int reset_saved_data = 2131624234;
    public static final int reset_saved_data_ack = 2131624235;
    public static final int reset_saved_data_question = 2131624236;
    public static final int reset_saved_data_summary = 2131624237;
    public static final int reset_saved_data_warning = 2131624238;
    public static final int same_author = 2131624250;
    public static final int same_reader = 2131624251;
    public static final int saving = 2131624253;
    public static final int search = 2131624254;
    public static final int search_menu_title = 2131624259;
    public static final int select_author = 2131624262;
    public static final int select_download_location = 2131624266;
    public static final int select_genre = 2131624267;
    public static final int select_list = 2131624268;
    public static final int server_error = 2131624271;
    public static final int similar_to = 2131624279;
    public static final int star_book = 2131624284;
    public static final int status_bar_notification_info_overflow = 2131624286;
    public static final int tertiary_storage = 2131624289;
    public static final int top = 2131624292;
    public static final int top_free = 2131624293;
    public static final int unknown = 2131624296;
    public static final int unstar_book = 2131624297;
    public static final int yes = 2131624301;
}
