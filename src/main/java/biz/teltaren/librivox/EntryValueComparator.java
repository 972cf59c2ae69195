/*
 * Sorts map entries by value from largest to smallest by comparing the second value with the
 * first; values 3 and 7 sort as 7, 3.
 */
package biz.teltaren.librivox;

import java.util.Comparator;
import java.util.Map;

final class EntryValueComparator implements Comparator {
    public int compare(Object o1, Object o2) {
    	return compareEntries((Map.Entry) o1, (Map.Entry) o2);
    }

	public int compareEntries(Map.Entry o1, Map.Entry o2) {
		Comparable v1 = (Comparable) o1.getValue();
		Comparable v2 = (Comparable) o2.getValue();
        return v2.compareTo(v1);
	}
}
