package biz.teltaren.catalogbase;

/**
 * Dimension resource IDs, taken from the generated R class.
 */
public final class DimenIds {
    public static final int double_module = R.dimen.double_module;
    public static final int half_module = R.dimen.half_module;
    public static final int icon_padding = R.dimen.icon_padding;
    public static final int module = R.dimen.module;
}
