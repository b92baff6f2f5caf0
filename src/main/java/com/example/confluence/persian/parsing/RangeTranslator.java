package com.example.confluence.persian.parsing;

import com.example.confluence.persian.calendar.PersianCalendarEngine;
import com.example.confluence.persian.calendar.PersianDate;

import java.time.LocalDate;

/**
 * Translates Persian year/month ranges to Gregorian date ranges.
 *
 * <p>Converts a Persian year or month into a Gregorian {@link LocalDate} range.
 *
 * <p>Instantiate directly; no Spring dependency.
 *
 * @see PersianDate
 * @see PersianCalendarEngine
 */
public class RangeTranslator {

    private final PersianCalendarEngine engine;

    /**
     * Creates a new RangeTranslator.
     *
     * @param engine the Jalali calendar engine used for conversion
     */
    public RangeTranslator(PersianCalendarEngine engine) {
        this.engine = engine;
    }

    /**
     * Translates a Persian year to a Gregorian date range [startDate, endDate].
     *
     * <p>The range spans from Farvardin 1 of {@code persianYear} to the last day of
     * Esfand of {@code persianYear}, converted to Gregorian dates.
     *
     * <p>Example: Persian year 1403 → Gregorian [2024-03-20, 2025-03-20]
     *
     * @param persianYear the Persian year (e.g. 1403)
     * @return a two-element array: [startDate (Farvardin 1), endDate (last day of Esfand)]
     */
    public LocalDate[] translateYear(int persianYear) {
        // Both ends of the range are inclusive, and the end is the actual last day of the year.
        PersianDate start = new PersianDate(persianYear, 1, 1);
        // The length of Esfand depends on whether the year is a leap year, so the engine is asked
        // for it instead of assuming a fixed length.
        PersianDate end   = new PersianDate(persianYear, 12,
                engine.daysInPersianMonth(persianYear, 12));

        LocalDate startGregorian = engine.toGregorian(start);
        LocalDate endGregorian   = engine.toGregorian(end);

        // A new array is built on each call: index 0 is the start and index 1 is the inclusive
        // end.
        return new LocalDate[]{startGregorian, endGregorian};
    }

    /**
     * Translates a Persian year and month to a Gregorian date range [startDate, endDate].
     *
     * <p>The range spans from day 1 of {@code persianMonth} in {@code persianYear},
     * to the last day of that month, converted to Gregorian dates.
     *
     * <p>Example: Persian 1403/01/01 → Gregorian [2024-03-20, 2024-04-19]
     *
     * @param persianYear  the Persian year (e.g. 1403)
     * @param persianMonth the Persian month (1–12)
     * @return a two-element array: [startDate (day 1), endDate (last day)]
     */
    public LocalDate[] translateMonth(int persianYear, int persianMonth) {
        // The month is passed through without its own range check. Its validity depends on what
        // PersianDate and the engine accept.
        PersianDate start = new PersianDate(persianYear, persianMonth, 1);
        // The end day comes from the engine, because month length varies across the year and, for
        // month 12, with leap years.
        PersianDate end   = new PersianDate(persianYear, persianMonth,
                engine.daysInPersianMonth(persianYear, persianMonth));

        LocalDate startGregorian = engine.toGregorian(start);
        LocalDate endGregorian   = engine.toGregorian(end);

        // The layout matches translateYear: [inclusive start, inclusive end].
        return new LocalDate[]{startGregorian, endGregorian};
    }
}
