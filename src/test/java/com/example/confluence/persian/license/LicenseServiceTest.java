/*
 * Drives LicenseService with in-memory settings, a server ID fixed by a lambda LicenseHandler and
 * the real vendor verifier. It checks the missing-key case, the format errors, and that a key
 * signed with any other RSA key is refused. It also checks that validating a candidate never
 * replaces the stored key.
 */
package com.example.confluence.persian.license;

import static org.junit.jupiter.api.Assertions.*;

import com.example.confluence.host.InMemoryPluginSettingsFactory;
import com.example.confluence.persian.license.LicenseInfo.Status;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.LocalDate;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class LicenseServiceTest {

    private final PluginSettingsLicenseRepository repository =
            new PluginSettingsLicenseRepository(new InMemoryPluginSettingsFactory());
    /**
     * The lambda implements LicenseHandler, so getServerId never falls back to ComponentLocator.
     * Building the service also makes it the static shared instance.
     */
    private final LicenseService service = new LicenseService(new SystemClock(),
            new ConfluenceServerIdProvider(() -> "SERVER-1"), repository, new RsaLicenseSignatureVerifier());

    @Test
    void nothingStoredIsNotFound() {
        LicenseInfo info = service.validateLicense();
        assertEquals(Status.NOT_FOUND, info.getStatus());
        assertFalse(info.isCalendarEnabled());
        assertEquals("SERVER-1", service.getServerId());
    }

    @Test
    void refusesGarbageAndForgedKeysAndKeepsTheStoredKey() throws Exception {
        service.setLicenseKey("stored-key");
        // The first key has no dot, so it splits into one part, and the second splits into three.
        // The third has two parts, but neither is Base64, so decoding throws and gives MALFORMED.
        for (String garbage : new String[]{"not a key", "a.b.c", "!!!.???"}) {
            assertEquals(Status.MALFORMED, service.validateCandidate(garbage).getStatus(), garbage);
        }
        // Signed with a pair of the test's own, not the vendor's.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(generator.generateKeyPair().getPrivate());
        // The payload names this server and a date a year ahead. Only the signature can then fail,
        // and it is checked before the server and the expiry.
        byte[] payload = ("SERVER-1|" + LocalDate.now().plusYears(1)).getBytes(StandardCharsets.UTF_8);
        signer.update(payload);
        Base64.Encoder base64 = Base64.getEncoder();
        LicenseInfo forged = service.validateCandidate(
                base64.encodeToString(payload) + "." + base64.encodeToString(signer.sign()));
        assertEquals(Status.INVALID_SIGNATURE, forged.getStatus());
        assertFalse(forged.isCalendarEnabled());
        assertNotNull(forged.getMessage());
        // The stored value is untouched. It has no dot, so validateLicense reports it as
        // MALFORMED.
        assertEquals("stored-key", repository.getLicenseKey());
        assertEquals(Status.MALFORMED, service.validateLicense().getStatus());
    }
}
