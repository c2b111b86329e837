/*
 * Shared date helpers: one reusable 24-hour time formatter and the first day of a given month; the
 * class cannot be instantiated.
 */
package app.widget;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

public final class DateFormats {
    /**
     * DateTimeFormatter is immutable and thread-safe, so one instance serves every caller.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    private DateFormats() {
    }

    /** Hours and minutes on the 24-hour clock, as in "09:05". */
    public static DateTimeFormatter timeFormatter() {
        return TIME;
    }

    public static LocalDate firstDayOf(YearMonth yearMonth) {
        return yearMonth.atDay(1);
    }
}
