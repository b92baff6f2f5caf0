package com.example.confluence.persian.license;

/**
 * The outcome of checking a license key: its status and the message the admin page shows.
 */
public class LicenseInfo {

    /**
     * A check gives one status: the first check that fails, in the order that
     * LicenseService.validateCandidate runs them.
     */
    public enum Status {
        VALID,
        NOT_FOUND,
        MALFORMED,
        INVALID_SIGNATURE,
        SERVER_MISMATCH,
        EXPIRED
    }

    private final Status status;
    private final String message;

    public LicenseInfo(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    /** Only a license that passed every check enables the calendar. */
    public boolean isCalendarEnabled() {
        return status == Status.VALID;
    }

    public String getMessage() {
        return message;
    }
}
