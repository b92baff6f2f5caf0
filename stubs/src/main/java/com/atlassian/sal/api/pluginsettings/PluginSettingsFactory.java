/* Stand-in for Confluence's SAL API: only what the Persian Calendar plugin calls. */
package com.atlassian.sal.api.pluginsettings;

/** Gives the global settings, or a separate set of settings for each key. */
public interface PluginSettingsFactory {

    PluginSettings createGlobalSettings();

    PluginSettings createSettingsForKey(String key);
}
