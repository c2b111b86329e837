/*
 * Gives an immutable one-item list, on which set, add and remove all throw.
 */
package lists;

import java.util.Collections;
import java.util.List;

public final class ListFactory {
    private ListFactory() {
    }

    public static <T> List<T> singleton(T item) {
        return Collections.singletonList(item);
    }
}
