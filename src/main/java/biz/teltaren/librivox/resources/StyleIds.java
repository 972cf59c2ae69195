package biz.teltaren.librivox.resources;

/**
 * Style resource IDs, taken from the generated R class like those in AnimIds.
 */
public final class StyleIds {
    public static final int LVDialogTheme = biz.teltaren.librivox.R.style.LVDialogTheme;
}
