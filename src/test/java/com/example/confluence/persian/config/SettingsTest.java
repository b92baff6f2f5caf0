/*
 * Checks that FeatureFlagService and PreferenceService keep their state in plugin settings rather
 * than in the service object. A second service over the same settings reads what the first one
 * wrote. JUnit makes a new test instance per method, so each test starts with empty in-memory
 * settings.
 */
package com.example.confluence.persian.config;

import static org.junit.jupiter.api.Assertions.*;

import com.example.confluence.host.InMemoryPluginSettingsFactory;

import org.junit.jupiter.api.Test;

class SettingsTest {

    private final InMemoryPluginSettingsFactory settings = new InMemoryPluginSettingsFactory();

    @Test
    void featureFlagsDefaultOnAndKeepWhatIsSet() {
        FeatureFlagService flags = new FeatureFlagService(settings);
        assertTrue(flags.isEnabled("pages"));
        flags.setEnabled("pages", false);
        // A fresh service still reads false, which proves the value came from the settings store.
        assertFalse(new FeatureFlagService(settings).isEnabled("pages"));
        // The flag is stored as the string "false" under the persian-calendar.flag. prefix plus
        // the flag name.
        assertEquals("false", settings.createGlobalSettings().get("persian-calendar.flag.pages"));
        assertTrue(flags.isEnabled("blogs"));
    }

    @Test
    void unknownFlagReadsOffAndCannotBeSet() {
        FeatureFlagService flags = new FeatureFlagService(settings);
        // A name outside the known flags reads off, unlike a known flag with nothing stored, which
        // reads on.
        assertFalse(flags.isEnabled("calendar-export"));
        assertThrows(IllegalArgumentException.class, () -> flags.setEnabled("calendar-export", true));
    }

    @Test
    void globalPreferencesDefaultAndKeepWhatIsSet() {
        PreferenceService prefs = new PreferenceService(settings);
        assertTrue(prefs.isGloballyEnabled());
        assertEquals("NUMERIC_PERSIAN", prefs.getGlobalDefaultFormat());
        prefs.setGloballyEnabled(false);
        assertFalse(new PreferenceService(settings).isGloballyEnabled());
    }

    @Test
    void eachUserKeepsTheirOwnPreferences() {
        PreferenceService prefs = new PreferenceService(settings);
        prefs.setUserEnabled("alice", false);
        prefs.setUserDigitSet("alice", "LATIN");
        assertFalse(prefs.isUserEnabled("alice"));
        assertEquals("LATIN", prefs.getUserDigitSet("alice"));
        // Bob has nothing stored, so he gets the defaults: enabled, with Persian digits. Alice's
        // choices touch neither Bob's preferences nor the global switch.
        assertTrue(prefs.isUserEnabled("bob"));
        assertEquals("PERSIAN", prefs.getUserDigitSet("bob"));
        assertTrue(prefs.isGloballyEnabled());
    }
}
