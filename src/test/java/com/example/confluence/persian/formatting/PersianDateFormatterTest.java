/*
 * Formats one fixed day, 2026-04-04 (15 Farvardin 1405), in each FormatStyle. It also checks
 * formatRelative, which gives a word or a day count near the reference day and falls back to the
 * short form further away.
 */
package com.example.confluence.persian.formatting;

import static org.junit.jupiter.api.Assertions.*;

import com.example.confluence.persian.calendar.PersianCalendarEngine;
import com.example.confluence.persian.formatting.PersianDateFormatter.FormatStyle;

import java.time.LocalDate;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class PersianDateFormatterTest {

    private final PersianDateFormatter formatter = new PersianDateFormatter(new PersianCalendarEngine());
    private final LocalDate day = LocalDate.of(2026, 4, 4);

    @Test
    void formatsEachStyle() {
        assertEquals("1405/01/15", formatter.format(day, FormatStyle.NUMERIC_LATIN));
        assertEquals("۱۴۰۵/۰۱/۱۵", formatter.format(day, FormatStyle.NUMERIC_PERSIAN));
        assertEquals("۱۵ فروردین ۱۴۰۵", formatter.format(day, FormatStyle.LONG_FA));
        // SHORT_FA keeps Latin digits and drops the year.
        assertEquals("15 فروردین", formatter.format(day, FormatStyle.SHORT_FA));
        // DUAL puts the Persian numeric date and the ISO Gregorian date side by side.
        assertEquals("۱۴۰۵/۰۱/۱۵ — 2026-04-04", formatter.format(day, FormatStyle.DUAL));
        // 2026-03-20 is the last day of 1404, a common year, so Esfand ends on the 29th.
        assertEquals("۲۹ اسفند ۱۴۰۴", formatter.format(LocalDate.of(2026, 3, 20), FormatStyle.LONG_FA));
    }

    @Test
    void relativeLabelsInsideTheWindowAndShortFormOutside() {
        assertEquals("امروز", formatter.formatRelative(day, day, Locale.ROOT));
        assertEquals("دیروز", formatter.formatRelative(day.minusDays(1), day, Locale.ROOT));
        assertEquals("فردا", formatter.formatRelative(day.plusDays(1), day, Locale.ROOT));
        // Thirty-one days back still gets a relative label.
        assertEquals("31 روز پیش", formatter.formatRelative(day.minusDays(31), day, Locale.ROOT));
        assertEquals("3 روز بعد", formatter.formatRelative(day.plusDays(3), day, Locale.ROOT));
        // The date is 32 days before the reference day, which lies outside the relative window, so
        // the SHORT_FA text comes back.
        assertEquals("15 فروردین", formatter.formatRelative(day, day.plusDays(32), Locale.ROOT));
    }
}
