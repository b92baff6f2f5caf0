package com.example.confluence.persian.license;

import com.atlassian.sal.api.component.ComponentLocator;
import com.atlassian.sal.api.license.LicenseHandler;

/**
 * Gives Confluence's server ID, which a license key must name.
 */
public class ConfluenceServerIdProvider {

    private final LicenseHandler licenseHandler;

    /**
     * @param licenseHandler the host's license handler, or null to find it through the
     *                       ComponentLocator when asked
     */
    public ConfluenceServerIdProvider(LicenseHandler licenseHandler) {
        this.licenseHandler = licenseHandler;
    }

    /**
     * @return the server ID, or null while the host offers no LicenseHandler
     */
    public String getServerId() {
        // The locator is asked on every call and not cached, so a handler that the host registers
        // after construction is still found.
        LicenseHandler handler = licenseHandler != null
                ? licenseHandler : ComponentLocator.getComponent(LicenseHandler.class);
        // A null ID never equals the server field of a key, so every key then fails with
        // SERVER_MISMATCH.
        return handler != null ? handler.getServerId() : null;
    }
}
