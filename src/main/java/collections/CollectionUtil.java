package collections;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class CollectionUtil {
    private CollectionUtil() {
    }

    /** The first n items, or all of them when there are fewer. */
    public static <T> List<T> take(int n, List<T> list) {
        return new ArrayList<>(list.subList(0, Math.min(Math.max(0, n), list.size())));
    }

    /** The largest value, or null when there are none. */
    public static <T extends Comparable<? super T>> T maxOrNull(Iterable<? extends T> values) {
        T max = null;
        for (T value : values) {
            if (max == null || value.compareTo(max) > 0) max = value;
        }
        return max;
    }

    /**
     * Joins at most limit items with the separator. A null prefix or postfix adds nothing, and a
     * null transform takes each item's own text.
     */
    public static <T> String joinToString(Iterable<? extends T> items, CharSequence separator,
            CharSequence prefix, CharSequence postfix,
            Function<? super T, ? extends CharSequence> transform, int limit) {
        StringBuilder builder = new StringBuilder();
        if (prefix != null) builder.append(prefix);
        int count = 0;
        for (T item : items) {
            if (count == limit) break;
            if (count++ > 0) builder.append(separator);
            builder.append(transform == null ? String.valueOf(item) : transform.apply(item));
        }
        if (postfix != null) builder.append(postfix);
        return builder.toString();
    }
}
