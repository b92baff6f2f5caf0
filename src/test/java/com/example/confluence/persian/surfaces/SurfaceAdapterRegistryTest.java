/*
 * Registers one identity SurfaceAdapter under "pages" and checks lookup by name. The registered
 * instance itself comes back, while an unregistered name gives null and is not supported.
 */
package com.example.confluence.persian.surfaces;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SurfaceAdapterRegistryTest {

    @Test
    void registersAndLooksUpAdapters() {
        SurfaceAdapter pages = new SurfaceAdapter() {
            public String surfaceName() {
                return "pages";
            }

            public String apply(String content) {
                return content;
            }

            public String revert(String content) {
                return content;
            }
        };
        SurfaceAdapterRegistry registry = new SurfaceAdapterRegistry();
        registry.register("pages", pages);
        // assertSame checks that the registry returns the object it was given.
        assertSame(pages, registry.getAdapter("pages"));
        assertTrue(registry.supports("pages"));
        assertNull(registry.getAdapter("blogs"));
        assertFalse(registry.supports("blogs"));
    }
}
