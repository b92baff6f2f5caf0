package com.example.confluence.persian.license;

import com.example.confluence.persian.license.LicenseInfo.Status;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Base64;

/**
 * Checks license keys and keeps the active one.
 * <p>
 * A key is {@code base64(payload) + "." + base64(signature)}, where the payload is
 * {@code serverId|yyyy-MM-dd} (the server the key is for and the last day it is valid) and the
 * signature is the vendor's SHA256withRSA signature of the payload bytes.
 */
public class LicenseService {

    /** The most recently created service, which the admin servlet looks up. */
    private static volatile LicenseService instance;

    private final SystemClock clock;
    private final ConfluenceServerIdProvider serverIdProvider;
    private final PluginSettingsLicenseRepository repository;
    private final RsaLicenseSignatureVerifier verifier;

    public LicenseService(SystemClock clock, ConfluenceServerIdProvider serverIdProvider,
                          PluginSettingsLicenseRepository repository, RsaLicenseSignatureVerifier verifier) {
        this.clock = clock;
        this.serverIdProvider = serverIdProvider;
        this.repository = repository;
        this.verifier = verifier;
        // Each construction replaces the shared instance, so getInstance returns whichever service
        // was built last.
        instance = this;
    }

    /** @return the shared service, or null before one has been created */
    public static LicenseService getInstance() {
        return instance;
    }

    public String getServerId() {
        return serverIdProvider.getServerId();
    }

    /** Stores the key; callers check it with {@link #validateCandidate} first. */
    public void setLicenseKey(String licenseKey) {
        repository.setLicenseKey(licenseKey);
    }

    /** @return the status of the stored key, {@code NOT_FOUND} when none is stored */
    public LicenseInfo validateLicense() {
        String stored = repository.getLicenseKey();
        if (stored == null) {
            return new LicenseInfo(Status.NOT_FOUND, "هیچ لایسنسی ثبت نشده است");
        }
        return validateCandidate(stored);
    }

    /** Checks a key without storing it. */
    public LicenseInfo validateCandidate(String licenseKey) {
        // A null key throws NullPointerException; validateLicense never passes one. Because split
        // drops trailing empty parts, "abc." gives one part and is MALFORMED.
        String[] parts = licenseKey.split("\\.");
        if (parts.length != 2) {
            return malformed();
        }
        byte[] payload;
        byte[] signature;
        try {
            // The basic decoder throws IllegalArgumentException on whitespace, URL-safe characters
            // or bad padding, and that is reported as MALFORMED.
            payload = Base64.getDecoder().decode(parts[0]);
            signature = Base64.getDecoder().decode(parts[1]);
        } catch (IllegalArgumentException e) {
            return malformed();
        }
        // The signature is checked before the payload is parsed, so a payload with a bad signature
        // reports INVALID_SIGNATURE even when its text is also malformed.
        if (!verifier.verify(payload, signature)) {
            return new LicenseInfo(Status.INVALID_SIGNATURE, "امضای کلید لایسنس معتبر نیست");
        }
        // A server ID that contains '|' gives three fields, and "SERVER|" gives one, so both are
        // MALFORMED.
        String[] fields = new String(payload, StandardCharsets.UTF_8).split("\\|");
        if (fields.length != 2) {
            return malformed();
        }
        LocalDate expiry;
        try {
            // Only ISO yyyy-MM-dd parses, for example 2026-04-04.
            expiry = LocalDate.parse(fields[1]);
        } catch (DateTimeParseException e) {
            return malformed();
        }
        if (!fields[0].equals(getServerId())) {
            return new LicenseInfo(Status.SERVER_MISMATCH, "این لایسنس برای سرور دیگری صادر شده است");
        }
        // The check uses a strict isAfter, so the expiry day itself is still valid. An expiry of
        // 2026-04-04 passes through that day and gives EXPIRED from 2026-04-05.
        if (clock.today().isAfter(expiry)) {
            return new LicenseInfo(Status.EXPIRED, "اعتبار لایسنس در تاریخ " + expiry + " به پایان رسیده است");
        }
        return new LicenseInfo(Status.VALID, "لایسنس تا تاریخ " + expiry + " معتبر است");
    }

    private static LicenseInfo malformed() {
        return new LicenseInfo(Status.MALFORMED, "قالب کلید لایسنس نامعتبر است");
    }
}
