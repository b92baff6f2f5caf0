package com.example.confluence.persian.calendar;

import java.time.LocalDate;
import java.util.Objects;

/**
 * Core Persian (Jalali/Shamsi) calendar engine providing bidirectional
 * conversion between the Gregorian calendar and the Persian (Solar Hijri)
 * calendar, along with utility methods for month lengths, leap year
 * detection, and date validation.
 * <p>
 * This implementation uses an arithmetic algorithm based on the Persian
 * calendar epoch (Gregorian: 622-03-22) and the 33-year leap year cycle,
 * without external lookup tables.
 * <p>
 * Thread-safe: all methods are stateless and only read static final fields.
 */
public final class PersianCalendarEngine {

    /** Persian calendar epoch as days since 1970-01-01. */
    private static final long PERSIAN_EPOCH_DAYS = -492268L;

    /** Days in each Persian month (normal year). */
    private static final int[] MONTH_DAYS = {
            31, 31, 31, 31, 31, 31,  // Month 1-6  (Farvardin - Shahrivar)
            30, 30, 30, 30, 30, 29   // Month 7-12 (Mehr - Esfand, base)
    };

    /** 33 years contain 8 leap days: 33 * 365 + 8 = 12053 days. */
    private static final long DAYS_PER_CYCLE = 365L * 33 + 8;

    // ---- public API ---------------------------------------------------------

    /**
     * Converts a Gregorian {@link LocalDate} to its Persian date
     * equivalent.
     *
     * @param gregorianDate a non-null Gregorian date
     * @return the corresponding {@link PersianDate}
     * @throws IllegalArgumentException if the date is before the Persian epoch
     */
    public PersianDate toPersian(LocalDate gregorianDate) {
        Objects.requireNonNull(gregorianDate, "gregorianDate must not be null");
        return toPersianDate(gregorianDate.getYear(),
                gregorianDate.getMonthValue(),
                gregorianDate.getDayOfMonth());
    }

    /**
     * Converts a Persian date to its Gregorian {@link LocalDate}
     * equivalent.
     *
     * @param persianDate a valid Persian date
     * @return the corresponding Gregorian date
     * @throws IllegalArgumentException if the Persian date is invalid
     */
    public LocalDate toGregorian(PersianDate persianDate) {
        Objects.requireNonNull(persianDate, "persianDate must not be null");
        return toGregorianDate(persianDate.year(),
                persianDate.month(),
                persianDate.day());
    }

    /**
     * Determines whether the given Persian year is a leap year
     * (contains 366 days, with the extra day in Esfand).
     * <p>
     * Leap years follow a 33-year cycle with leap years at positions:
     * 1, 5, 9, 13, 17, 22, 26, and 29 within each 33-year block.
     *
     * @param persianYear the Persian year
     * @return true if the year is a leap year
     */
    public boolean isPersianLeapYear(int persianYear) {
        // The 33-year position is taken from a one-based year, so year 1 has position 0 and years
        // 1, 5, 9, 13, 17, 22, 26 and 29 of each block are leap years.
        int pos = (persianYear - 1) % 33;
        return pos == 0 || pos == 4 || pos == 8 || pos == 12
                || pos == 16 || pos == 21 || pos == 25 || pos == 28;
    }

    /**
     * Returns the number of days in the given Persian month and year.
     * Esfand (month 12) has 30 days in a leap year, 29 otherwise.
     *
     * @param persianYear  the Persian year
     * @param persianMonth the Persian month (1-12)
     * @return days in that month (29-31)
     */
    public int daysInPersianMonth(int persianYear, int persianMonth) {
        // An out-of-range month is rejected before any length lookup, so callers get an exception
        // and never a wrong length.
        if (persianMonth < 1 || persianMonth > 12) {
            throw new IllegalArgumentException(
                    "Month must be between 1 and 12, got: " + persianMonth);
        }
        if (persianMonth <= 6) {
            return 31;
        }
        if (persianMonth <= 11) {
            return 30;
        }
        // Only Esfand depends on the leap rule; months 1-6 and 7-11 have fixed lengths.
        return isPersianLeapYear(persianYear) ? 30 : 29;
    }

    /**
     * Validates that a Persian date is within valid ranges.
     *
     * @throws IllegalArgumentException if the date is invalid
     */
    public void validatePersianDate(int year, int month, int day) {
        // Year 0 and negative years are rejected, which keeps the one-based cycle arithmetic from
        // seeing negative values.
        if (year < 1) {
            throw new IllegalArgumentException(
                    "Persian year must be >= 1, got: " + year);
        }
        if (month < 1 || month > 12) {
            throw new IllegalArgumentException(
                    "Persian month must be between 1 and 12, got: " + month);
        }
        int maxDay = daysInPersianMonth(year, month);
        if (day < 1 || day > maxDay) {
            throw new IllegalArgumentException(
                    "Persian day must be between 1 and " + maxDay
                            + " for year " + year + " month " + month
                            + ", got: " + day);
        }
    }

    // ---- conversion internals -----------------------------------------------

    private PersianDate toPersianDate(int gy, int gm, int gd) {
        // 1. Convert Gregorian date to days since epoch
        long totalDays = toEpochDay(gy, gm, gd);

        // 2. Days since the Persian epoch
        long daysSinceEpoch = totalDays - PERSIAN_EPOCH_DAYS;
        // Dates before the epoch would give a negative day count and break the cycle division, so
        // they are refused.
        if (daysSinceEpoch < 0) {
            throw new IllegalArgumentException(
                    "Date is before the Persian epoch (622-03-22 Gregorian)");
        }

        // 3. Break into 33-year cycles
        int year = 1;
        long remainingDays = daysSinceEpoch;
        // Each 33-year cycle has 33 * 365 + 8 = 12053 days. For example, 12053 days gives 1 cycle,
        // year 34 and 0 days left, which is 34/01/01.
        int cycles = (int) (remainingDays / DAYS_PER_CYCLE);
        remainingDays -= cycles * DAYS_PER_CYCLE;
        year += cycles * 33;

        // 4. Find year within cycle
        for (int i = 0; i < 33; i++) {
            // At most 33 steps are needed here, since fewer than 12053 days remain after the cycle
            // split.
            int yearDays = isPersianLeapYear(year) ? 366 : 365;
            if (remainingDays < yearDays) {
                break;
            }
            remainingDays -= yearDays;
            year++;
        }

        // 5. Find month
        int month = 1;
        for (int i = 0; i < 12; i++) {
            int monthLen;
            // Indexes 0-5 are months 1-6 with 31 days and indexes 6-10 are months 7-11 with 30
            // days; the rules match daysInPersianMonth.
            if (i <= 5) {
                monthLen = 31;
            } else if (i <= 10) {
                monthLen = 30;
            } else {
                monthLen = isPersianLeapYear(year) ? 30 : 29;
            }
            if (remainingDays < monthLen) {
                month = i + 1;
                break;
            }
            remainingDays -= monthLen;
        }

        // The remaining day count is zero-based, so adding 1 gives the day of the month.
        int day = (int) remainingDays + 1;
        return new PersianDate(year, month, day);
    }

    private LocalDate toGregorianDate(int py, int pm, int pd) {
        // Validation comes first so that month and day ranges are already checked before the
        // loops.
        validatePersianDate(py, pm, pd);

        // 1. Compute days since the Persian epoch
        long daysSinceEpoch = 0;

        // Full 33-year cycles
        int yearIndex = py - 1;  // zero-based
        // This mirrors toPersianDate. For example, year 35 gives yearIndex 34, 1 full cycle of
        // 12053 days, and then one more year (34) added below.
        int cycles = yearIndex / 33;
        daysSinceEpoch += cycles * DAYS_PER_CYCLE;

        // Years within current cycle
        int remainingYears = yearIndex % 33;
        int baseYear = 1 + cycles * 33;
        for (int i = 0; i < remainingYears; i++) {
            daysSinceEpoch += isPersianLeapYear(baseYear + i) ? 366 : 365;
        }

        // Days in months of current year
        for (int m = 1; m < pm; m++) {
            daysSinceEpoch += daysInPersianMonth(py, m);
        }

        // Days in current month
        daysSinceEpoch += (pd - 1);

        // 2. Convert back to Gregorian
        long totalDays = PERSIAN_EPOCH_DAYS + daysSinceEpoch;
        return fromEpochDay(totalDays);
    }

    /**
     * Convert Gregorian date to days since Unix epoch (1970-01-01).
     */
    private long toEpochDay(int year, int month, int day) {
        // The year is shifted to start in March so that February, with its variable length, is the
        // last month. This puts the leap day at the end of the counting year.
        long y = year;
        long m = month;
        if (m <= 2) {
            y -= 1;
            m += 12;
        }
        long era = y / 400;
        long yoe = y - era * 400;
        // This maps a March-based month to its day offset. For example, 1970-03-01 gives doy 0,
        // doe 135139 and era 4, so 4 * 146097 + 135139 - 719468 = 59.
        long doy = (153 * (m - 3) + 2) / 5 + day - 1;
        long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        // 146097 is the number of days in 400 Gregorian years; 719468 moves day 0 from 0000-03-01
        // to 1970-01-01.
        return era * 146097 + doe - 719468;
    }

    /**
     * Convert days since Unix epoch (1970-01-01) to Gregorian LocalDate.
     */
    private LocalDate fromEpochDay(long epochDay) {
        long days = epochDay + 719468;
        long era = days / 146097;
        long doe = days - era * 146097;
        // This is the inverse of toEpochDay. The corrections handle 4-, 100- and 400-year leap
        // boundaries inside the era.
        long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
        long y = yoe + era * 400;
        long doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
        long mp = (5 * doy + 2) / 153;
        long d = doy - (153 * mp + 2) / 5 + 1;
        long m = mp + 3;
        // Months past 12 are January and February of the next civil year, so the year moves
        // forward by one.
        if (m > 12) {
            m -= 12;
            y += 1;
        }
        return LocalDate.of((int) y, (int) m, (int) d);
    }
}
