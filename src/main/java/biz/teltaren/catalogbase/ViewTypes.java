/*
 * Holds one integer constant, view_types, and no other members.
 */
package biz.teltaren.catalogbase;

public final class ViewTypes {
    public static final int view_types = 2130903046;
}
