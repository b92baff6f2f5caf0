/* Stand-in for Confluence's SAL API: only what the Persian Calendar plugin calls. */
package com.atlassian.sal.api.license;

/** Gives facts about the host's own installation. */
public interface LicenseHandler {

    /** Returns the ID of this server. */
    String getServerId();
}
