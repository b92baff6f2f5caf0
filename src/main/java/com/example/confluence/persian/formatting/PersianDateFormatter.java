package com.example.confluence.persian.formatting;

import com.example.confluence.persian.calendar.PersianCalendarEngine;
import com.example.confluence.persian.calendar.PersianDate;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

/**
 * Centralised formatting surface for Persian/dual-calendar output.
 */
public class PersianDateFormatter {

    /** Persian calendar engine used for conversions. */
    private final PersianCalendarEngine engine;

    /**
     * Standard output format styles for Persian date rendering.
     */
    public enum FormatStyle {
        /** Latin-digit numeric format: {@code 1405/01/15} */
        NUMERIC_LATIN,
        /** Persian-digit numeric format: {@code ۱۴۰۵/۰۱/۱۵} */
        NUMERIC_PERSIAN,
        /** Full Persian-text format: {@code ۱۵ فروردین ۱۴۰۵} */
        LONG_FA,
        /** Abbreviated format, day and Persian month name: {@code 15 فروردین} */
        SHORT_FA,
        /** Dual-calendar: Persian — Gregorian e.g. {@code ۱۴۰۵/۰۱/۱۵ — 2026-04-04} */
        DUAL
    }

    /**
     * Digit preference level for output rendering.
     */
    public enum DigitSet {
        LATIN,
        PERSIAN,
        ARABIC
    }

    /**
     * Creates a new formatter backed by the given conversion engine.
     */
    public PersianDateFormatter(PersianCalendarEngine engine) {
        this.engine = engine;
    }

    /**
     * Formats a Persian date according to the specified style.
     *
     * @param date  the Persian date to format
     * @param style the output style
     * @return the formatted string
     */
    public String format(PersianDate date, FormatStyle style) {
        // A null style fails at the switch with a NullPointerException, not at the default branch.
        switch (style) {
            case NUMERIC_LATIN:
                return date.formatNumericLatin();
            case NUMERIC_PERSIAN:
                return date.formatNumericPersian();
            case LONG_FA:
                return date.formatLongFa();
            case SHORT_FA:
                // Concatenating an int gives Latin digits for the day, even though the month name
                // is Persian.
                return date.day() + " " + date.monthNameFa();
            case DUAL:
                return formatDual(date);
            default:
                throw new IllegalArgumentException("Unknown format style: " + style);
        }
    }

    /**
     * Formats a Gregorian date into a Persian date string.
     *
     * @param gregorianDate the source Gregorian date
     * @param style         the output style
     * @return the formatted Persian representation
     */
    public String format(LocalDate gregorianDate, FormatStyle style) {
        // Dates before the Persian epoch make the engine throw IllegalArgumentException.
        PersianDate persian = engine.toPersian(gregorianDate);
        return format(persian, style);
    }

    /**
     * Formats a relative date description (today, yesterday, etc.)
     * for the given date in Persian.
     *
     * @param gregorianDate the target Gregorian date
     * @param today         the reference "today" date
     * @param locale        display locale (currently unused)
     * @return a human-readable relative date string
     */
    public String formatRelative(LocalDate gregorianDate,
                                 LocalDate today,
                                 Locale locale) {
        PersianDate persianDate = engine.toPersian(gregorianDate);
        engine.toPersian(today);

        // Simple relative-date labels (Persian)
        // A positive value means gregorianDate is in the past; for example, 3 days before today
        // gives 3.
        long diffDays = ChronoUnit.DAYS.between(gregorianDate, today);

        if (diffDays == 0) {
            return "\u0627\u0645\u0631\u0648\u0632";
        } else if (diffDays == 1) {
            return "\u062f\u06cc\u0631\u0648\u0632";
        } else if (diffDays == -1) {
            return "\u0641\u0631\u062f\u0627";
        } else if (diffDays > 1 && diffDays <= 31) {
            return diffDays + " \u0631\u0648\u0632 \u067e\u06cc\u0634";
        } else if (diffDays < -1 && diffDays >= -31) {
            return (-diffDays) + " \u0631\u0648\u0632 \u0628\u0639\u062f";
        }

        // Outside the relative window, the SHORT_FA form is used, so no year appears.
        return format(persianDate, FormatStyle.SHORT_FA);
    }

    /**
     * Produces a dual-calendar label: Persian date followed by the
     * Gregorian date, separated by an em dash.
     */
    public String formatDual(PersianDate persianDate) {
        LocalDate gregorian = engine.toGregorian(persianDate);
        // The Gregorian part uses LocalDate's ISO text, for example 2026-04-04, with Latin digits.
        return persianDate.formatNumericPersian()
                + " \u2014 "
                + gregorian.toString();
    }
}
