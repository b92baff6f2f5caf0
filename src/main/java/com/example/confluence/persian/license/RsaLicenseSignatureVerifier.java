/*
 * Builds an RSA public key once per instance from the embedded Base64 string, then checks each
 * payload against its signature with SHA256withRSA. Every verification failure is answered with a
 * boolean, so LicenseService can report INVALID_SIGNATURE instead of handling an exception.
 */
package com.example.confluence.persian.license;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Verifies the vendor's SHA256withRSA signature of a license payload. Only the vendor's public
 * key is held here.
 */
public class RsaLicenseSignatureVerifier {

    private static final String VENDOR_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmQ5VPKUFg+jnDI7DqoRw8oZAch1Ay8oVsAH33bV79J8Hho2Fwuqp15o/YqhzaOln40w6GYkiK/h+TFII9+iwlf0NnaBf3bzipAX2el+4L8YewQoxAf7fi24OZXfe/9mIzAQNzbGXFjNd/KjtJyiXgB6BNGOxeL/hTuW2JYgQlML8qpjTEVyTR+Pkmkqk2zgf7UMpEmsBOcEAlfvtkE/tI4xOfPM1YLz3NbC/0fMlmmz0xwsS4Z28qdoi13wtRcznuK8bFagQ0tYob15o05JZWiutkn7hsKeflX7mdnRum8tjrC3uDV+6R6lgFYyKE9Z5vBWUjQ1a6fFsdyCxAqqX2wIDAQAB";

    private final PublicKey publicKey;

    public RsaLicenseSignatureVerifier() {
        try {
            // X509EncodedKeySpec takes the DER bytes of the key, so the string is Base64-decoded
            // first. A key the RSA factory rejects stops construction, so a built verifier always
            // holds a usable key.
            publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(VENDOR_PUBLIC_KEY)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot load the vendor's public key", e);
        }
    }

    /** @return true only when the signature is the vendor's signature of the payload */
    public boolean verify(byte[] payload, byte[] signature) {
        try {
            // A new Signature is made on every call because the object keeps state from initVerify
            // through update to verify. This way concurrent calls never share one.
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(publicKey);
            verifier.update(payload);
            return verifier.verify(signature);
        } catch (GeneralSecurityException e) {
            // Signature bytes that cannot be parsed raise a SignatureException, which is a
            // GeneralSecurityException, so they give false just as a wrong signature does.
            return false;
        }
    }
}
