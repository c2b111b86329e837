/*
 * Trims by Character.isWhitespace from both ends of any CharSequence, and counts text as blank
 * when nothing remains after trimming.
 */
package text;

public final class TextUtil {
    private TextUtil() {
    }

    /** Empty or only white space. */
    public static boolean isBlank(CharSequence text) {
        return trim(text).length() == 0;
    }

    /** The text without the white space at either end. */
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) start++;
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
        // On all-white text both loops meet at the same index, so the result is empty; the end >
        // start bound stops the second loop from rescanning what the first skipped.
        return text.subSequence(start, end);
    }
}
