package com.example.confluence.persian.config;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

/**
 * Persists and retrieves Persian calendar enablement and formatting
 * preferences using Confluence {@link PluginSettings}.
 * <p>
 * Stores:
 * <ul>
 *   <li>Global enablement flag ({@code persian-calendar.global.enabled})</li>
 *   <li>Global default format style ({@code persian-calendar.global.defaultFormat})</li>
 *   <li>Per-user enablement ({@code persian-calendar.user.enabled} in the user's settings)</li>
 *   <li>Per-user digit preference ({@code persian-calendar.user.digitSet} in the user's settings)</li>
 * </ul>
 */
public class PreferenceService {

    /**
     * These key names are shared with stored data; renaming one drops the values already saved
     * under it.
     */
    static final String KEY_GLOBAL_ENABLED = "persian-calendar.global.enabled";
    static final String KEY_GLOBAL_DEFAULT_FORMAT = "persian-calendar.global.defaultFormat";
    static final String KEY_USER_ENABLED = "persian-calendar.user.enabled";
    static final String KEY_USER_DIGIT_SET = "persian-calendar.user.digitSet";

    private final PluginSettingsFactory settingsFactory;

    public PreferenceService(PluginSettingsFactory settingsFactory) {
        this.settingsFactory = settingsFactory;
    }

    // ---- global settings ----------------------------------------------------

    /**
     * Checks whether the Persian calendar is globally enabled for
     * the Confluence instance.
     *
     * @return true if globally enabled, or true by default if not set
     */
    public boolean isGloballyEnabled() {
        PluginSettings global = settingsFactory.createGlobalSettings();
        String val = (String) global.get(KEY_GLOBAL_ENABLED);
        // An absent value means enabled. Stored text other than "true", ignoring case, means
        // disabled.
        return val == null || Boolean.parseBoolean(val);
    }

    /**
     * Enables or disables the Persian calendar globally.
     *
     * @param enabled true to enable, false to disable
     */
    public void setGloballyEnabled(boolean enabled) {
        PluginSettings global = settingsFactory.createGlobalSettings();
        global.put(KEY_GLOBAL_ENABLED, String.valueOf(enabled));
    }

    /**
     * Returns the global default format style.
     */
    public String getGlobalDefaultFormat() {
        PluginSettings global = settingsFactory.createGlobalSettings();
        String val = (String) global.get(KEY_GLOBAL_DEFAULT_FORMAT);
        // When unset, this defaults to the name of a FormatStyle constant. Any stored string is
        // returned unchanged, with no check against the enum.
        return val != null ? val : "NUMERIC_PERSIAN";
    }

    // ---- per-user settings --------------------------------------------------

    /**
     * Checks whether the Persian calendar is enabled for a specific user.
     *
     * @param userKey the user's unique key or username
     * @return true if enabled for this user, or true by default if not set
     */
    public boolean isUserEnabled(String userKey) {
        // Each user's key selects a separate settings namespace, so the same key name holds a
        // separate value per user.
        PluginSettings user = settingsFactory.createSettingsForKey(userKey);
        String val = (String) user.get(KEY_USER_ENABLED);
        // Same default as the global flag: the calendar is on until the value is explicitly set to
        // false.
        return val == null || Boolean.parseBoolean(val);
    }

    /**
     * Enables or disables the Persian calendar for a specific user.
     */
    public void setUserEnabled(String userKey, boolean enabled) {
        PluginSettings user = settingsFactory.createSettingsForKey(userKey);
        user.put(KEY_USER_ENABLED, String.valueOf(enabled));
    }

    /**
     * Returns the user's preferred digit set.
     */
    public String getUserDigitSet(String userKey) {
        PluginSettings user = settingsFactory.createSettingsForKey(userKey);
        String val = (String) user.get(KEY_USER_DIGIT_SET);
        // When unset, this defaults to the name of a DigitSet constant. A stored value is returned
        // unchanged.
        return val != null ? val : "PERSIAN";
    }

    /**
     * Sets the user's preferred digit set.
     */
    public void setUserDigitSet(String userKey, String digitSet) {
        PluginSettings user = settingsFactory.createSettingsForKey(userKey);
        // The digit set is stored exactly as given; no check against DigitSet happens here.
        user.put(KEY_USER_DIGIT_SET, digitSet);
    }
}
