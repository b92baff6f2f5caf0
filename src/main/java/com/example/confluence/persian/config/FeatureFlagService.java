package com.example.confluence.persian.config;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import java.util.Set;

/**
 * Centralized feature flag service for the Persian Calendar plugin.
 * <p>
 * Feature flags allow selective enablement/disablement of specific
 * calendar surfaces and functionality without code changes.
 * <p>
 * Each flag is stored as a PluginSettings entry under the key prefix
 * {@code persian-calendar.flag.*}. Unset flags default to enabled.
 */
public class FeatureFlagService {

    /**
     * Each flag's setting key is this prefix plus the flag name, for example
     * "persian-calendar.flag.pages".
     */
    private static final String KEY_PREFIX = "persian-calendar.flag.";

    /**
     * Set.of gives an immutable set, so getKnownFlags cannot be used to add flags.
     */
    private static final Set<String> KNOWN_FLAGS = Set.of(
            "pages",
            "blogs",
            "comments",
            "history",
            "search",
            "tasks",
            "team-calendars",
            "editor"
    );

    private final PluginSettingsFactory settingsFactory;

    public FeatureFlagService(PluginSettingsFactory settingsFactory) {
        this.settingsFactory = settingsFactory;
    }

    /**
     * Checks if a named feature flag is enabled.
     *
     * @param flagName the flag name (e.g. "pages", "blogs")
     * @return true if the flag is enabled, or true by default if not set
     */
    public boolean isEnabled(String flagName) {
        // Unknown names read as disabled rather than throwing, unlike setEnabled.
        if (!KNOWN_FLAGS.contains(flagName)) {
            return false;
        }
        PluginSettings settings = settingsFactory.createGlobalSettings();
        String val = (String) settings.get(KEY_PREFIX + flagName);
        // An unset flag counts as enabled. Any stored text other than "true", ignoring case,
        // counts as disabled.
        return val == null || Boolean.parseBoolean(val);
    }

    /**
     * Enables or disables a named feature flag.
     *
     * @param flagName the flag name
     * @param enabled  true to enable, false to disable
     */
    public void setEnabled(String flagName, boolean enabled) {
        // Writes are limited to known names, so no stray keys are stored under the prefix.
        if (!KNOWN_FLAGS.contains(flagName)) {
            throw new IllegalArgumentException("Unknown feature flag: " + flagName);
        }
        PluginSettings settings = settingsFactory.createGlobalSettings();
        settings.put(KEY_PREFIX + flagName, String.valueOf(enabled));
    }

    /**
     * Returns the set of all known feature flag names.
     */
    public Set<String> getKnownFlags() {
        return KNOWN_FLAGS;
    }
}
