/*
 * Small list helpers: a copied prefix, a null-tolerant maximum and a separator join over any
 * Iterable.
 */
package collections;

import java.util.ArrayList;
import java.util.List;

public final class CollectionUtil {
    private CollectionUtil() {
    }

    /** The first n items, or all of them when there are fewer. */
    public static <T> List<T> take(int n, List<T> list) {
        // n is clamped to 0..size, so a negative n gives an empty list and n = 5 on three items
        // gives all three; the ArrayList copy stays independent of the source list.
        return new ArrayList<>(list.subList(0, Math.min(Math.max(0, n), list.size())));
    }

    /** The largest value, or null when there are none. */
    public static <T extends Comparable<? super T>> T maxOrNull(Iterable<? extends T> values) {
        T max = null;
        for (T value : values) {
            // Only a strictly greater value replaces the current one, so among equal maxima the
            // first is kept.
            if (max == null || value.compareTo(max) > 0) max = value;
        }
        return max;
    }

    /** Joins the items' texts with the separator. */
    public static String joinToString(Iterable<?> items, CharSequence separator) {
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (Object item : items) {
            // The separator goes before every item but the first, so one item gives no separator
            // and no items give an empty string.
            if (count++ > 0) builder.append(separator);
            builder.append(item);
        }
        return builder.toString();
    }
}
