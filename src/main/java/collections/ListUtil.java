package collections;

import java.util.Arrays;
import java.util.List;

public final class ListUtil {
    private ListUtil() {
    }

    public static <T> List<T> listOf(T[] array) {
        return Arrays.asList(array);
    }
}
