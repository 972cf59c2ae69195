/*
 * Holds one layout resource id, catalog_details, as a compile-time int.
 */
package biz.teltaren.catalogbase;

public final class DetailLayoutIds {
    public static final int catalog_details = 2131558403;
}
