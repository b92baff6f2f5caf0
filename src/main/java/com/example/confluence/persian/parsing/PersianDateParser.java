package com.example.confluence.persian.parsing;

import com.example.confluence.persian.calendar.PersianCalendarEngine;
import com.example.confluence.persian.calendar.PersianDate;

import java.time.LocalDate;
import java.util.regex.Pattern;

/**
 * Parses Persian date strings into {@link PersianDate} objects.
 *
 * <p>Supports formats:
 * <ul>
 *   <li>{@code yyyy/MM/dd} (slash-separated)</li>
 *   <li>{@code yyyy-MM-dd} (hyphen-separated)</li>
 * </ul>
 *
 * <p>Also normalizes Persian-Indic and Arabic-Indic digits to ASCII digits
 * before parsing.
 *
 * <p>Validates the parsed date via {@link PersianCalendarEngine#validatePersianDate}
 * and throws {@link IllegalArgumentException} for invalid inputs.
 *
 * <p>Instantiate directly; no Spring dependency.
 *
 * @see PersianDate
 * @see PersianCalendarEngine
 */
public class PersianDateParser {

    /** Pattern matching strings made only of digits (ASCII, Persian-Indic or Arabic-Indic), separators and whitespace. */
    private static final Pattern PERSIAN_DATE_PATTERN =
            Pattern.compile("^[\\d\\u06F0-\\u06F9\\u0660-\\u0669/\\-\\s]+$");

    private final PersianCalendarEngine engine;

    /**
     * Creates a new PersianDateParser.
     *
     * @param engine the Jalali calendar engine used for validation and conversion
     */
    public PersianDateParser(PersianCalendarEngine engine) {
        this.engine = engine;
    }

    /**
     * Parses a Persian date string into a {@link PersianDate}.
     *
     * <p>Accepted formats: {@code yyyy/MM/dd} or {@code yyyy-MM-dd}.
     * Input may contain any combination of Persian-Indic digits (۰-۹),
     * Arabic-Indic digits (٠-٩), and western ASCII digits (0-9).
     *
     * @param dateString the Persian date string to parse
     * @return the parsed and validated PersianDate
     * @throws IllegalArgumentException if the string format is invalid or the date is not a real day
     */
    public PersianDate parse(String dateString) {
        // Null and blank input are rejected before trimming, so "   " fails here rather than as a
        // bad format.
        if (dateString == null || dateString.isBlank()) {
            throw new IllegalArgumentException("Date string must not be null or blank");
        }

        // Digits are converted to ASCII before splitting, so Integer.parseInt below only sees
        // ASCII digits, e.g. "۱۴۰۳/۰۱/۰۵" becomes "1403/01/05".
        String normalized = normalizeDigits(dateString.trim());
        if (!PERSIAN_DATE_PATTERN.matcher(normalized).matches()) {
            throw new IllegalArgumentException("Invalid characters in date: " + dateString);
        }

        // Determine separator: slash or hyphen
        String separator = normalized.contains("/") ? "/" : "-";
        // Only one separator kind is used per string: a slash anywhere wins. Mixed input such as
        // "1403/01-05" splits into two parts and is rejected below. Both "/" and "-" are literal
        // when used as a split regex.
        String[] parts = normalized.split(separator);

        // Anything other than exactly three components is rejected, including a bare year or a
        // year and month.
        if (parts.length != 3) {
            throw new IllegalArgumentException(
                    "Invalid date format: expected yyyy/MM/dd or yyyy-MM-dd, got: " + dateString);
        }

        // Leading zeros are accepted ("01" parses to 1). Whitespace inside a component, or an
        // empty component as in "1403//05", makes parseInt throw, which becomes an
        // IllegalArgumentException below.
        try {
            int year  = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            int day   = Integer.parseInt(parts[2]);

            // Throws IllegalArgumentException if the day doesn't exist in that month
            engine.validatePersianDate(year, month, day);

            // This is reached only after the engine has accepted the year, month and day
            // combination.
            return new PersianDate(year, month, day);
        } catch (NumberFormatException e) {
            // The original NumberFormatException is kept as the cause, so callers only ever see
            // IllegalArgumentException.
            throw new IllegalArgumentException(
                    "Invalid numeric components in date: " + dateString, e);
        }
    }

    /**
     * Parses a Persian date string and converts it to a Gregorian {@link LocalDate}.
     *
     * @param dateString the Persian date string to parse (e.g. "1403/01/01")
     * @return the equivalent Gregorian date
     * @throws IllegalArgumentException if the string is invalid or the date is not a real day
     */
    public LocalDate parseToGregorian(String dateString) {
        // Format and day validity are both checked in parse before any conversion happens.
        PersianDate persian = parse(dateString);
        return engine.toGregorian(persian);
    }

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------

    /**
     * Normalizes Persian-Indic (۰-۹) and Arabic-Indic (٠-٩) digits to ASCII
     * digits 0-9; all other characters are left unchanged.
     *
     * @param s the string to normalize
     * @return a new string with all digits converted to ASCII 0-9
     */
    private String normalizeDigits(String s) {
        // The string is edited as a char array because every target digit is a single UTF-16 unit.
        // The output always has the same length as the input.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // Each range maps by offset from its zero digit, so U+06F3 maps to '0' + 3 = '3'.
            // Other characters, including separators, pass through unchanged.
            if (c >= '\u06F0' && c <= '\u06F9') {
                // Persian-Indic (۰-۹) → ASCII
                chars[i] = (char) ('0' + (c - '\u06F0'));
            } else if (c >= '\u0660' && c <= '\u0669') {
                // Arabic-Indic (٠-٩) → ASCII
                chars[i] = (char) ('0' + (c - '\u0660'));
            }
        }
        return new String(chars);
    }
}
