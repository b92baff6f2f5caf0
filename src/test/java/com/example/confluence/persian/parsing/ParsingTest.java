/*
 * Checks PersianDateParser on Latin, Persian and Arabic-Indic digits with slash or hyphen
 * separators, and its refusal of malformed or impossible dates. It also checks RangeTranslator,
 * which gives the inclusive first and last Gregorian days of a Persian year or month.
 */
package com.example.confluence.persian.parsing;

import static org.junit.jupiter.api.Assertions.*;

import com.example.confluence.persian.calendar.PersianCalendarEngine;
import com.example.confluence.persian.calendar.PersianDate;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class ParsingTest {

    private final PersianCalendarEngine engine = new PersianCalendarEngine();
    private final PersianDateParser parser = new PersianDateParser(engine);

    @Test
    void parsesEachDigitSetAndSeparator() {
        PersianDate expected = new PersianDate(1403, 1, 5);
        assertEquals(expected, parser.parse("1403/01/05"));
        // Persian digits with hyphens give the same date as the Latin form.
        assertEquals(expected, parser.parse("۱۴۰۳-۰۱-۰۵"));
        // Arabic-Indic digits work too, and the spaces around the date are ignored.
        assertEquals(expected, parser.parse(" ١٤٠٣/٠١/٠٥ "));
        assertEquals(LocalDate.of(2024, 3, 24), parser.parseToGregorian("1403/01/05"));
    }

    @Test
    void refusesBadInput() {
        // The inputs are blank, too few parts, mixed separators, non-digits, a sign, and Esfand 30
        // in the common year 1404.
        for (String bad : new String[]{"  ", "1403/01", "1403/01-05", "1403/ab/01", "+1403/01/01", "1404/12/30"}) {
            assertThrows(IllegalArgumentException.class, () -> parser.parse(bad), bad);
        }
        assertThrows(IllegalArgumentException.class, () -> parser.parse(null));
    }

    @Test
    void translatesYearAndMonthRanges() {
        RangeTranslator ranges = new RangeTranslator(engine);
        assertArrayEquals(new LocalDate[]{LocalDate.of(2024, 3, 20), LocalDate.of(2025, 3, 20)},
                ranges.translateYear(1403));
        // Farvardin has 31 days, so 1403/1 covers 2024-03-20 to 2024-04-19.
        assertArrayEquals(new LocalDate[]{LocalDate.of(2024, 3, 20), LocalDate.of(2024, 4, 19)},
                ranges.translateMonth(1403, 1));
        // Esfand 1404 has 29 days and ends on 2026-03-20, the last day of the year.
        assertArrayEquals(new LocalDate[]{LocalDate.of(2026, 2, 20), LocalDate.of(2026, 3, 20)},
                ranges.translateMonth(1404, 12));
    }
}
