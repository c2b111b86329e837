/*
 * Null-tolerant equality in which a non-null first argument decides through its own equals method.
 */
package runtime;

public final class Equality {
    private Equality() {
    }

    /** Two nulls are equal, and a null never equals a value. */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
