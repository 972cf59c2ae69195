/*
 * Declares an empty final class with no members or behavior.
 */
package biz.teltaren.catalogbase;

public final class ResourceHolder {
}
