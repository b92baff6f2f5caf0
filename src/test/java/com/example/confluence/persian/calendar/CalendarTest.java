/*
 * Checks PersianCalendarEngine and CalendarUtils against fixed Gregorian dates. The tests cover
 * conversion in both directions, Esfand 30 existing only in leap years, refusal of out-of-range
 * input, the zone deciding which day an instant falls on, and the first and last day of a Persian
 * year.
 */
package com.example.confluence.persian.calendar;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

class CalendarTest {

    private final PersianCalendarEngine engine = new PersianCalendarEngine();

    @Test
    void convertsBothWays() {
        // Nowruz 1403 is 2024-03-20, the first of Farvardin.
        assertEquals(new PersianDate(1403, 1, 1), engine.toPersian(LocalDate.of(2024, 3, 20)));
        assertEquals(new PersianDate(1405, 1, 15), engine.toPersian(LocalDate.of(2026, 4, 4)));
        assertEquals(LocalDate.of(2024, 3, 20), engine.toGregorian(new PersianDate(1403, 1, 1)));
        assertEquals(LocalDate.of(2026, 4, 4), engine.toGregorian(new PersianDate(1405, 1, 15)));
    }

    @Test
    void leapEsfandHasThirtyDaysOnlyInLeapYears() {
        assertTrue(engine.isPersianLeapYear(1403));
        assertFalse(engine.isPersianLeapYear(1404));
        // 1403 is leap, so Esfand 30 exists and falls on 2025-03-20, the day before 1404 begins on
        // 2025-03-21. In 1404 the same day number is refused.
        assertEquals(LocalDate.of(2025, 3, 20), engine.toGregorian(new PersianDate(1403, 12, 30)));
        assertEquals(new PersianDate(1403, 12, 30), engine.toPersian(LocalDate.of(2025, 3, 20)));
        assertThrows(IllegalArgumentException.class, () -> engine.toGregorian(new PersianDate(1404, 12, 30)));
    }

    @Test
    void refusesDatesBeforeTheEpochAndOutOfRange() {
        // Year 600 lies before the first Persian year, so converting it would give a year below
        // one and is refused.
        assertThrows(IllegalArgumentException.class, () -> engine.toPersian(LocalDate.of(600, 1, 1)));
        assertThrows(IllegalArgumentException.class, () -> engine.validatePersianDate(1403, 13, 1));
        assertThrows(IllegalArgumentException.class, () -> engine.validatePersianDate(0, 1, 1));
    }

    @Test
    void sameInstantGivesTheLocalDayOfEachZone() {
        // 22:00 UTC on 4 April is 01:30 on 5 April at Tehran's UTC+3:30. The same millis therefore
        // give 15 Farvardin in UTC and 16 Farvardin in Tehran.
        long millis = ZonedDateTime.of(2026, 4, 4, 22, 0, 0, 0, ZoneOffset.UTC).toInstant().toEpochMilli();
        assertEquals(new PersianDate(1405, 1, 15), CalendarUtils.toPersianFromEpochMillis(millis, ZoneOffset.UTC, engine));
        assertEquals(new PersianDate(1405, 1, 16),
                CalendarUtils.toPersianFromEpochMillis(millis, ZoneId.of("Asia/Tehran"), engine));
    }

    @Test
    void yearStartAndEndFollowTheLeapRule() {
        // Both ends are inclusive. 1403 runs from 2024-03-20 to 2025-03-20, which is 366 days;
        // 1404 runs from 2025-03-21 to 2026-03-20, which is 365 days.
        assertEquals(LocalDate.of(2024, 3, 20), CalendarUtils.persianYearStart(1403, engine));
        assertEquals(LocalDate.of(2025, 3, 20), CalendarUtils.persianYearEnd(1403, engine));
        assertEquals(LocalDate.of(2025, 3, 21), CalendarUtils.persianYearStart(1404, engine));
        assertEquals(LocalDate.of(2026, 3, 20), CalendarUtils.persianYearEnd(1404, engine));
    }
}
