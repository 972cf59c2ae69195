package biz.teltaren.catalogbase;

/**
 * Layout resource IDs, taken from the generated R class. Their values equal the ones in
 * biz.teltaren.librivox.resources.LayoutIds, since public.xml pins them.
 */
public final class LayoutIds {
    public static final int book = R.layout.book;
    public static final int lists_row = R.layout.lists_row;
    public static final int tail_row = R.layout.tail_row;
}
