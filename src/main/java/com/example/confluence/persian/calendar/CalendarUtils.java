package com.example.confluence.persian.calendar;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/**
 * Utility helpers for converting and working with Persian calendar dates
 * using the backend {@link PersianCalendarEngine}.
 */
public final class CalendarUtils {

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private CalendarUtils() {
    }

    /**
     * Converts a {@link ZonedDateTime} in Gregorian (UTC or any zone) to
     * its {@link PersianDate} equivalent.
     * <p>
     * Note: This uses only the date portion (year, month, day); the time
     * portion is ignored for Persian calendar purposes.
     *
     * @param zonedDateTime a zoned date-time (e.g. from an epoch millis value)
     * @param engine        the calendar engine for conversion
     * @return the equivalent Persian date
     */
    public static PersianDate toPersianAtZone(ZonedDateTime zonedDateTime,
                                              PersianCalendarEngine engine) {
        // Only the calendar date in the given zone counts, so one instant can give different
        // Persian dates in different zones.
        LocalDate localDate = zonedDateTime.toLocalDate();
        return engine.toPersian(localDate);
    }

    /**
     * Converts an epoch-millisecond timestamp, interpreted in the given
     * zone, to its Persian date equivalent.
     */
    public static PersianDate toPersianFromEpochMillis(long epochMillis,
                                                       ZoneId zone,
                                                       PersianCalendarEngine engine) {
        // The zone picks which local day the instant falls on; for example, a late-evening UTC
        // time can already be the next day in an eastern zone.
        ZonedDateTime zdt = ZonedDateTime.ofInstant(
                Instant.ofEpochMilli(epochMillis), zone);
        return toPersianAtZone(zdt, engine);
    }

    /**
     * Calculates the Persian year start (Farvardin 1) as a
     * {@link LocalDate} in Gregorian calendar, for a given Persian year.
     */
    public static LocalDate persianYearStart(int persianYear,
                                             PersianCalendarEngine engine) {
        // Month 1 day 1 is always a valid Persian date for any year >= 1, so this conversion does
        // not throw for those years.
        return engine.toGregorian(new PersianDate(persianYear, 1, 1));
    }

    /**
     * Calculates the Persian year end (Esfand 29/30) as a
     * {@link LocalDate} in Gregorian calendar.
     */
    public static LocalDate persianYearEnd(int persianYear,
                                           PersianCalendarEngine engine) {
        // The last day comes from the engine, so it is 30 in a leap year and 29 otherwise.
        return engine.toGregorian(new PersianDate(persianYear, 12,
                engine.daysInPersianMonth(persianYear, 12)));
    }
}
