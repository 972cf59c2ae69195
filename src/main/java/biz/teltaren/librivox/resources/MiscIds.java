/*
 * Six int constants sharing the top bytes 0x7f05, numbered 0x0000 to 0x0005 in alphabetical name
 * order, so the last name takes 0x7f050005.
 */
package biz.teltaren.librivox.resources;

public final class MiscIds {
    public static final int abc_action_bar_embed_tabs = 0x7f050000;
    public static final int abc_allow_stacked_button_bar = 0x7f050001;
    public static final int abc_config_actionMenuItemAllCaps = 0x7f050002;
    public static final int abc_config_closeDialogWhenTouchOutside = 0x7f050003;
    public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 0x7f050004;

    public static final int amazon_market = 0x7f050005;
}
