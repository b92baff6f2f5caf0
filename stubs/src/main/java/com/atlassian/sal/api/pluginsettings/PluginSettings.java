/* Stand-in for Confluence's SAL API: only what the Persian Calendar plugin calls. */
package com.atlassian.sal.api.pluginsettings;

/** A store of plugin settings, read and written by key. */
public interface PluginSettings {

    Object get(String key);

    /** Stores the value and returns the one it replaces, or null. */
    Object put(String key, Object value);
}
