/*
 * Holds three int identifier constants whose values rise with their names, with 2131820546 skipped
 * before preferences.
 */
package biz.teltaren.librivox.resources;

public final class XmlIds {
    public static final int allowed_media_browser_callers = 2131820544;
    public static final int automotive_app_desc = 2131820545;
    public static final int preferences = 2131820547;
}
