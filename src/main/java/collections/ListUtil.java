/*
 * Wraps varargs in a fixed-size list backed by the array, so set works but add and remove throw.
 */
package collections;

import java.util.Arrays;
import java.util.List;

public final class ListUtil {
    private ListUtil() {
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return Arrays.asList(items);
    }
}
