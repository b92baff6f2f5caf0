package com.example.confluence.persian.surfaces;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registry for managing surface adapters.
 * Provides methods to register, retrieve, and query surface adapters.
 */
public class SurfaceAdapterRegistry {
    private static final Logger log = LoggerFactory.getLogger(SurfaceAdapterRegistry.class);
    /**
     * Backed by a concurrent map, so registration and lookup may run from different threads
     * without extra locking; null surface names or adapters are rejected by the map.
     */
    private final Map<String, SurfaceAdapter> adapters = new ConcurrentHashMap<>();

    /**
     * Register a surface adapter.
     *
     * @param surface the surface identifier
     * @param adapter the adapter implementation
     */
    public void register(String surface, SurfaceAdapter adapter) {
        // Registering the same surface again replaces the earlier adapter; the log line does not
        // say whether one was replaced.
        adapters.put(surface, adapter);
        log.info("Registered surface adapter: {}", surface);
    }

    /**
     * Get the adapter for a given surface.
     *
     * @param surface the surface identifier
     * @return the adapter, or null if not registered
     */
    public SurfaceAdapter getAdapter(String surface) {
        // A miss logs a warning on every call, so callers that only probe should use supports
        // first.
        SurfaceAdapter adapter = adapters.get(surface);
        if (adapter == null) {
            log.warn("No adapter registered for surface: {}", surface);
        }
        return adapter;
    }

    /**
     * Check if an adapter is registered for a surface.
     *
     * @param surface the surface identifier
     * @return true if an adapter is registered
     */
    public boolean supports(String surface) {
        return adapters.containsKey(surface);
    }

    /**
     * Get all registered surface names.
     *
     * @return iterable of surface names
     */
    public Iterable<String> getRegisteredSurfaces() {
        // This is a live view of the keys, so later registrations show up in it during iteration.
        return adapters.keySet();
    }
}
