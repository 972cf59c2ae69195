package biz.teltaren.catalogbase;

/**
 * Drawable resource IDs, taken from the generated R class. Their values equal the ones in
 * biz.teltaren.librivox.resources.DrawableIds, since public.xml pins them.
 */
public final class DrawableIds {
    public static final int default_book_image = R.drawable.default_book_image;
    public static final int ic_sd = R.drawable.ic_sd;
    public static final int ic_sd_light = R.drawable.ic_sd_light;
    public static final int ic_sd_part = R.drawable.ic_sd_part;
    public static final int ic_sd_part_light = R.drawable.ic_sd_part_light;
}
