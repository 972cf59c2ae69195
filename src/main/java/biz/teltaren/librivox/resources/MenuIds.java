/*
 * Holds menu identifiers as int constants whose values rise by one in declaration order, from
 * 2131558400 to 2131558405.
 */
package biz.teltaren.librivox.resources;

public final class MenuIds {
    public static final int alarm_menu = 2131558400;
    public static final int book_menu = 2131558401;
    public static final int bookmark_menu = 2131558402;
    public static final int catalog_details = 2131558403;
    public static final int library = 2131558404;
    public static final int search_menu = 2131558405;
}
