/*
 * Two string builders: concat joins its parts in order with no separator, and a null part appears
 * as the text null.
 */
package strings;

public final class StringConcat {
    private StringConcat() {
    }

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) builder.append(part);
        return builder.toString();
    }

    /** The prefix, then the number, as in "较上周 +30". */
    public static String withPrefix(int value, String prefix) {
        // A negative value brings its own minus sign, but no plus is ever added, so any plus sign
        // must already be in the prefix.
        return prefix + value;
    }
}
