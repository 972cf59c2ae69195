/*
 * Null-safe equality: two nulls match, and null against non-null never does.
 */
package biz.teltaren.librivox.support;

public final class ObjectUtils {

    public static boolean equalsNullSafe(Object a, Object b) {

        return a == null && b == null || a != null && a.equals(b);
    }

}
