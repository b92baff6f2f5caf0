package com.example.confluence.persian.calendar;

import java.util.Locale;

/**
 * A Persian (Jalali) calendar date. It is built unchecked; {@link PersianCalendarEngine}
 * validates it.
 */
public record PersianDate(int year, int month, int day) {

    /** Persian month names, Farvardin to Esfand. */
    private static final String[] MONTH_NAMES_FA = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    };

    /** Latin-digit numeric format: {@code 1405/01/15}. */
    public String formatNumericLatin() {
        // Locale.ROOT keeps ASCII digits whatever the default locale is, and %04d pads the year,
        // so year 5 gives 0005.
        return String.format(Locale.ROOT, "%04d/%02d/%02d", year, month, day);
    }

    /** Persian-digit numeric format: {@code ۱۴۰۵/۰۱/۱۵}. */
    public String formatNumericPersian() {
        return toPersianDigits(formatNumericLatin());
    }

    /** Full Persian-text format: {@code ۱۵ فروردین ۱۴۰۵}. */
    public String formatLongFa() {
        // Unlike the numeric formats, the day and year are not zero-padded here, so day 5 gives ۵
        // and not ۰۵.
        return toPersianDigits(day + " " + monthNameFa() + " " + year);
    }

    /** Persian name of the month, for example {@code فروردین}. */
    public String monthNameFa() {
        // The record is unchecked, so a month outside 1 to 12 throws
        // ArrayIndexOutOfBoundsException here.
        return MONTH_NAMES_FA[month - 1];
    }

    private static String toPersianDigits(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '0' && chars[i] <= '9') {
                // The Persian digits U+06F0 to U+06F9 are consecutive, so '7' maps to U+06F7;
                // slashes, spaces and letters pass through unchanged.
                chars[i] = (char) ('\u06F0' + (chars[i] - '0'));
            }
        }
        return new String(chars);
    }
}
