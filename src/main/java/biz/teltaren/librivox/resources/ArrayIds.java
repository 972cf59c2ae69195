/*
 * Seven int constants in the shape of Android resource ids, sharing the top bytes 0x7f03 and
 * numbered 0x0000 to 0x0006 in the alphabetical order of their names.
 */
package biz.teltaren.librivox.resources;

public final class ArrayIds {
    public static final int cast_expanded_controller_default_control_buttons = 0x7f030000;
    public static final int cast_mini_controller_default_control_buttons = 0x7f030001;

    public static final int country_array = 0x7f030002;
    public static final int iso_3166_2 = 0x7f030003;
    public static final int language_array = 0x7f030004;
    public static final int language_names = 0x7f030005;
    public static final int view_types = 0x7f030006;
}
