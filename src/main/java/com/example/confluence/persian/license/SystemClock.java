package com.example.confluence.persian.license;

import java.time.LocalDate;

/**
 * Gives the current date for the license expiry check.
 */
public class SystemClock {

    public LocalDate today() {
        // The date comes from the JVM default time zone, so the day a key expires on follows the
        // server's zone.
        return LocalDate.now();
    }
}
