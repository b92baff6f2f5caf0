/* Stand-in for Confluence's SAL API: only what the Persian Calendar plugin calls. */
package com.atlassian.sal.api.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Finds the services that the host registered, by their type. */
public final class ComponentLocator {

    private static final Map<Class<?>, Object> COMPONENTS = new ConcurrentHashMap<>();

    private ComponentLocator() {
    }

    /** Called by the host for each service it serves. */
    public static <T> void register(Class<T> type, T component) {
        COMPONENTS.put(type, component);
    }

    /** Returns the registered service of this type, or null when there is none. */
    public static <T> T getComponent(Class<T> type) {
        return type.cast(COMPONENTS.get(type));
    }
}
