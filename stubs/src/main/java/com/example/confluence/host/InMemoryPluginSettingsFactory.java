/* Stand-in for Confluence's SAL plugin settings: keeps them in memory while the host runs. */
package com.example.confluence.host;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One map for the global settings, and a separate map for each key. */
public class InMemoryPluginSettingsFactory implements PluginSettingsFactory {

    private final Map<String, Object> global = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> byKey = new ConcurrentHashMap<>();

    @Override
    public PluginSettings createGlobalSettings() {
        return settings(global);
    }

    @Override
    public PluginSettings createSettingsForKey(String key) {
        return settings(byKey.computeIfAbsent(key, k -> new ConcurrentHashMap<>()));
    }

    private static PluginSettings settings(Map<String, Object> values) {
        return new PluginSettings() {
            @Override
            public Object get(String key) {
                return values.get(key);
            }

            @Override
            public Object put(String key, Object value) {
                // Any value type is stored, unlike SAL, which rejects values other than String,
                // List, Properties or Map.
                return value == null ? values.remove(key) : values.put(key, value);
            }
        };
    }
}
