package com.example.confluence.persian.license;

import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

/**
 * Keeps the license key in the global plugin settings.
 */
public class PluginSettingsLicenseRepository {

    /** Shared with stored data, like the other setting keys of the plugin. */
    static final String KEY_LICENSE = "persian-calendar.license.key";

    private final PluginSettingsFactory settingsFactory;

    public PluginSettingsLicenseRepository(PluginSettingsFactory settingsFactory) {
        this.settingsFactory = settingsFactory;
    }

    /** @return the stored key, or null when none is stored */
    public String getLicenseKey() {
        // Settings are fetched on each call. A stored value that is not a String throws
        // ClassCastException here.
        return (String) settingsFactory.createGlobalSettings().get(KEY_LICENSE);
    }

    public void setLicenseKey(String licenseKey) {
        // There is a single key per installation; storing replaces the previous one.
        settingsFactory.createGlobalSettings().put(KEY_LICENSE, licenseKey);
    }
}
