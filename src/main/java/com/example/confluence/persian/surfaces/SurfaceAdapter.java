package com.example.confluence.persian.surfaces;

/**
 * Interface for surface-specific Persian date transformation logic.
 * Each surface can have its own adapter.
 */
public interface SurfaceAdapter {

    /**
     * Returns the unique name of this surface adapter.
     * @return surface identifier string
     */
    String surfaceName();

    /**
     * Apply Persian date conversion to the input content.
     * @param content the original content string
     * @return content with Persian dates applied
     */
    String apply(String content);

    /**
     * Revert Persian calendar changes, restoring the original content.
     * @param content the content with Persian changes
     * @return original content without Persian modifications
     */
    String revert(String content);
}
