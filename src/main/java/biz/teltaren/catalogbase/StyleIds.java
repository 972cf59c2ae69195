package biz.teltaren.catalogbase;

/**
 * Style resource IDs, taken from the generated R class; each is still a compile-time constant.
 */
public final class StyleIds {
    public static final int LVDialogTheme = R.style.LVDialogTheme;
}
